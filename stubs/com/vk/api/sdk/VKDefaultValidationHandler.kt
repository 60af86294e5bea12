// Stand-in for the API library's handler of captcha and validation requests; nothing here asks for them.
package com.vk.api.sdk

import android.content.Context

class VKDefaultValidationHandler(val context: Context)
