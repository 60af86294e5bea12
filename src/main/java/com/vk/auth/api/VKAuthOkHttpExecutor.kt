package com.vk.auth.api

import com.vk.api.sdk.VK
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.api.sdk.internal.QueryStringGenerator
import com.vk.api.sdk.okhttp.OkHttpExecutorConfig
import com.vk.api.sdk.okhttp.OkHttpMethodCall
import com.vk.core.network.Network
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Sends API calls over the app's shared OkHttp client to the API config's host, with the signed-in session's
 * token and the config's version.
 */
open class VKAuthOkHttpExecutor(val config: OkHttpExecutorConfig) {

    /**
     * Read on every call rather than kept, so each request carries the token stored at that
     * moment.
     */
    fun accessToken(): String? = VK.getAccessToken(config.apiConfig.context)

    fun apiVersion(): String = config.apiConfig.version

    fun host(): String = config.apiConfig.httpApiHost

    /** A call needs a method name before it can be sent. */
    protected fun validateQueryString(call: OkHttpMethodCall, queryString: String) {
        // Thrown before any request is built, so a blank method name never reaches the network.
        if (call.method.isBlank()) throw VKApiExecutionException(100, call.method, "method is missing: $queryString")
    }

    /** The time a request may take before its answer starts, on top of any wait it asks the server for. */
    protected fun beforeRequest(): Long = config.defaultTimeoutMs

    /**
     * A client is derived per request so this read timeout applies to this call only. newBuilder
     * shares the shared client's connection pool and dispatcher. execute() blocks the calling
     * thread.
     */
    protected fun executeRequest(request: Request, timeoutMs: Long = config.defaultTimeoutMs): Response =
        Network.client().newBuilder()
            .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .build()
            .newCall(request)
            .execute()

    /** The body's text, whatever the status; the response is closed. */
    protected fun processResponse(response: Response): String = response.use { it.body?.string().orEmpty() }

    /**
     * Blocks until the body is read and returns its text even for an error status.
     */
    open fun executeMethodCall(call: OkHttpMethodCall): String {
        // A call's own version overrides the config's.
        val queryString = QueryStringGenerator.buildQueryString(accessToken(), call.version ?: apiVersion(), config.deviceId, call)
        validateQueryString(call, queryString)
        // POST keeps the token and parameters out of the URL, and FORCE_NETWORK skips any cached
        // answer.
        val request = Request.Builder()
            .post(queryString.toRequestBody("application/x-www-form-urlencoded; charset=utf-8".toMediaType()))
            .url("https://${host()}/method/${call.method}")
            .cacheControl(CacheControl.FORCE_NETWORK)
            .build()
        return processResponse(executeRequest(request))
    }
}
