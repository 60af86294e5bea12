// Stand-in for the API library's exceptions (com.vk.api.sdk.exceptions, not served): an answer that is not one.
package com.vk.api.sdk.exceptions

class VKApiIllegalResponseException(message: String) : VKApiException(message)
