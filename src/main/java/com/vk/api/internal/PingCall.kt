/*
 * Holds a ping's URL and its timeout in milliseconds.
 */
package com.vk.api.internal

class PingCall(private val url: String, private val timeoutMs: Long) {
    fun url() = url

    fun timeoutMs() = timeoutMs
}
