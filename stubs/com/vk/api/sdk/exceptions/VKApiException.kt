// Stand-in for the API library's exceptions (com.vk.api.sdk.exceptions, not served).
package com.vk.api.sdk.exceptions

open class VKApiException @JvmOverloads constructor(message: String?, cause: Throwable? = null) : Exception(message, cause)
