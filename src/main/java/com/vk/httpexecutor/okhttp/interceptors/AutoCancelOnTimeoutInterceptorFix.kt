package com.vk.httpexecutor.okhttp.interceptors

import com.vk.httpexecutor.okhttp.OkHttpListeners
import java.io.InterruptedIOException
import okhttp3.Interceptor
import okhttp3.Response

/** A call that timed out is cancelled, so its listeners hear of it and nothing keeps it going. */
class AutoCancelOnTimeoutInterceptorFix(private val listeners: OkHttpListeners) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = try {
        chain.proceed(chain.request())
    } catch (e: InterruptedIOException) {
        // Cancelling makes OkHttp report canceled to the listeners; the timeout is still rethrown.
        chain.call().cancel()
        throw e
    }
}
