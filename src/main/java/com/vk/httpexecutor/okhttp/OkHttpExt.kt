/*
 * Converts the executor's request model into OkHttp's request builder, and OkHttp's protocol into
 * the shared enum.
 */
package com.vk.httpexecutor.okhttp

import com.vk.httpexecutor.api.HttpProtocol
import com.vk.httpexecutor.api.HttpRequest
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal fun Request.Builder.applyHeaders(headers: Map<String, List<String>>) {
    headers.forEach { (name, values) -> values.forEach { addHeader(name, it) } }
}

internal fun Request.Builder.applyMethodAndBody(request: HttpRequest) {
    // A content type that cannot be parsed gives a body with no media type.
    val body = request.body?.let { it.bytes.toRequestBody(it.contentType.toMediaTypeOrNull()) }
    method(request.method.methodName, body)
}

internal fun Protocol.toHttpProtocol(): HttpProtocol = when (this) {
    Protocol.HTTP_1_0 -> HttpProtocol.HTTP_1_0
    Protocol.HTTP_1_1 -> HttpProtocol.HTTP_1_1
    // HTTP/2 with prior knowledge still counts as HTTP_2; every other protocol becomes UNKNOWN.
    Protocol.HTTP_2, Protocol.H2_PRIOR_KNOWLEDGE -> HttpProtocol.HTTP_2
    Protocol.QUIC -> HttpProtocol.QUIC
    else -> HttpProtocol.UNKNOWN
}
