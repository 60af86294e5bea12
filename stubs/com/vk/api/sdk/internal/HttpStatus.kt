// Stand-in for the API library's HTTP status names (com.vk.api.sdk.internal, not served).
package com.vk.api.sdk.internal

object HttpStatus {
    private val phrases = mapOf(
        200 to "OK", 201 to "Created", 204 to "No Content", 400 to "Bad Request", 401 to "Unauthorized",
        403 to "Forbidden", 404 to "Not Found", 413 to "Payload Too Large", 416 to "Range Not Satisfiable",
        500 to "Internal Server Error", 502 to "Bad Gateway", 503 to "Service Unavailable"
    )

    @JvmStatic
    fun reasonPhrase(code: Int): String = phrases[code] ?: "Unknown"
}
