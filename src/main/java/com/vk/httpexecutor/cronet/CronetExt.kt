/*
 * Helpers that bridge the executor's request model and the Cronet engine: exception mapping,
 * header copying, upload bodies and protocol names.
 */
package com.vk.httpexecutor.cronet

import com.vk.httpexecutor.api.HttpProtocol
import com.vk.httpexecutor.api.HttpRequest
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.chromium.net.CallbackException
import org.chromium.net.CronetException
import org.chromium.net.NetworkException
import org.chromium.net.UploadDataProvider
import org.chromium.net.UploadDataProviders
import org.chromium.net.UrlRequest

internal object CronetExt {
    /** The engine's error as the IOException that OkHttp would have thrown; a callback's own IOException comes out as it was. */
    fun mapException(e: CronetException): IOException {
        if (e is CallbackException) {
            // A callback's cause is unwrapped when it is an IOException; otherwise a new
            // IOException keeps the message and wraps the original.
            return e.cause as? IOException ?: IOException(e.message, e)
        }
        if (e is NetworkException) {
            val mapped = when (e.errorCode) {
                NetworkException.ERROR_HOSTNAME_NOT_RESOLVED -> UnknownHostException(e.message)
                NetworkException.ERROR_TIMED_OUT, NetworkException.ERROR_CONNECTION_TIMED_OUT -> SocketTimeoutException(e.message)
                NetworkException.ERROR_CONNECTION_REFUSED -> ConnectException(e.message)
                else -> return e
            }
            // Keeps the original engine error reachable as the cause.
            mapped.initCause(e)
            return mapped
        }
        return e
    }
}

internal fun UrlRequest.Builder.addHeaders(headers: Map<String, List<String>>) {
    // Each value of a header is added on its own, so repeated header names are kept.
    headers.forEach { (name, values) -> values.forEach { addHeader(name, it) } }
}

internal fun HttpRequest.createUploadDataProvider(): UploadDataProvider? = body?.let { UploadDataProviders.create(it.bytes) }

/**
 * Matches the negotiated protocol name without regard to case. Names starting with "quic" or "h3"
 * both count as QUIC, so "h3-29" gives QUIC.
 */
internal fun String?.toHttpProtocol(): HttpProtocol = when {
    this == null -> HttpProtocol.UNKNOWN
    equals("h2", true) -> HttpProtocol.HTTP_2
    equals("http/1.1", true) -> HttpProtocol.HTTP_1_1
    equals("http/1.0", true) -> HttpProtocol.HTTP_1_0
    startsWith("quic", true) || startsWith("h3", true) -> HttpProtocol.QUIC
    else -> HttpProtocol.UNKNOWN
}
