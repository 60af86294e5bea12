// Stand-in for the API library's response parser interface (com.vk.api.sdk, not served).
package com.vk.api.sdk

fun interface VKApiResponseParser<T> {
    fun parse(response: String): T
}
