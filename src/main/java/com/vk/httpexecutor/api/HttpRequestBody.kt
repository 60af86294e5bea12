/*
 * A request body whose length is the size of its bytes, read on each call.
 */
package com.vk.httpexecutor.api

abstract class HttpRequestBody(val contentType: String) {
    abstract val bytes: ByteArray

    val length: Long get() = bytes.size.toLong()
}
