package com.vk.httpexecutor.okhttp.interceptors

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/** Some TLS providers throw NullPointerException from a failed handshake: turned into an IOException. */
object HandshakeNPEInterceptorFix : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = try {
        chain.proceed(chain.request())
    } catch (e: NullPointerException) {
        // Callers see an ordinary I/O failure, with the NullPointerException as its cause.
        throw IOException("Handshake failed", e)
    }
}
