package com.vk.httpexecutor.okhttp.interceptors

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/** A TLS session that reports an unknown version makes OkHttp throw IllegalArgumentException: turned into an IOException. */
object UnexpectedTlsInterceptorFix : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = try {
        chain.proceed(chain.request())
    } catch (e: IllegalArgumentException) {
        // Only this message prefix is converted; any other IllegalArgumentException passes on
        // unchanged.
        if (e.message?.startsWith("Unexpected TLS version") == true) throw IOException(e) else throw e
    }
}
