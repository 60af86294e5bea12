package com.vk.httpexecutor.api

import java.io.InputStream
import java.util.TreeMap

class HttpResponse(
    val executor: String,
    val protocol: HttpProtocol,
    val originalProtocol: String,
    val url: String,
    val code: Int,
    val message: String,
    headers: Map<String, List<String>>,
    val stream: InputStream
) {
    // Header names are matched without regard to case, as HTTP has them.
    private val headers: Map<String, List<String>> = TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER).apply { putAll(headers) }

    /**
     * Lookups ignore case: "content-type" finds a header sent as "Content-Type".
     */
    fun headers(): Map<String, List<String>> = headers

    /** Reads the whole body as UTF-8 text and closes the stream. */
    fun bodyText(): String = stream.use { String(it.readBytes(), Charsets.UTF_8) }
}
