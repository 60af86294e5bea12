/*
 * The sid and phone the server returned for a confirmed phone.
 */
package com.vk.auth.api.models

data class ConfirmPhoneResponse(val sid: String, val phone: String)
