// Stand-in for the API library's exceptions (com.vk.api.sdk.exceptions, not served): an error answer of the API.
package com.vk.api.sdk.exceptions

class VKApiExecutionException(val code: Int, val apiMethod: String, message: String) :
    VKApiException("$apiMethod: $code $message")
