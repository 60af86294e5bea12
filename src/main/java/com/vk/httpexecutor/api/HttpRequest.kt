package com.vk.httpexecutor.api

class HttpRequest @JvmOverloads constructor(
    val method: HttpMethod,
    val url: String,
    val headers: Map<String, List<String>> = emptyMap(),
    val body: HttpRequestBody? = null
) {
    /**
     * Only the scheme prefix is checked, in any letter case; other URLs are neither.
     */
    val isHttp: Boolean get() = url.startsWith("http://", ignoreCase = true)
    val isHttps: Boolean get() = url.startsWith("https://", ignoreCase = true)
}
