package com.vk.httpexecutor.okhttp.interceptors

import java.net.SocketTimeoutException
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.Response

/** A socket that timed out may leave stale connections behind: the pool is emptied so the next call opens a new one. */
class SocketTimeoutInterceptorFix(private val connectionPool: ConnectionPool) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = try {
        chain.proceed(chain.request())
    } catch (e: SocketTimeoutException) {
        // Evicts the idle pooled connections of every host, then rethrows the timeout.
        connectionPool.evictAll()
        throw e
    }
}
