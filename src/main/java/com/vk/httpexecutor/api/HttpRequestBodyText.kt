package com.vk.httpexecutor.api

/** A form-encoded body, e.g. `a=1&b=2`. */
class HttpRequestBodyText(text: String) : HttpRequestBody("application/x-www-form-urlencoded; charset=utf-8") {
    /**
     * Encoded once, at construction; length counts these UTF-8 bytes.
     */
    override val bytes: ByteArray = text.toByteArray(Charsets.UTF_8)
}
