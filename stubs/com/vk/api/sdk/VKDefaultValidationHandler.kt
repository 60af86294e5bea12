// Stand-in for the API library's validation handler (com.vk.api.sdk, not served): the library shows captcha and
// validation screens through it; nothing here asks for one, so it only keeps the context.
package com.vk.api.sdk

import android.content.Context

class VKDefaultValidationHandler(val context: Context)
