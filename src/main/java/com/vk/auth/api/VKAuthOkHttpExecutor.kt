package com.vk.auth.api

import com.vk.api.sdk.VK
import com.vk.api.sdk.internal.QueryStringGenerator
import com.vk.api.sdk.okhttp.OkHttpExecutorConfig
import com.vk.api.sdk.okhttp.OkHttpMethodCall
import com.vk.core.network.Network
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * Runs API calls over the app's shared OkHttp client: a method call is POSTed to
 * https://{host}/method/{name} with its arguments, the version and the session's token as a form.
 */
open class VKAuthOkHttpExecutor(val config: OkHttpExecutorConfig) {

    /** The token of the session that the API library keeps, read at each call. */
    open fun accessToken(): String? = VK.getAccessToken(config.apiConfig.context)

    fun apiVersion(): String = config.apiConfig.version

    fun host(): String = config.apiConfig.httpApiHost

    fun executeRequest(request: Request, timeoutMs: Long = config.defaultTimeoutMs): Response =
        Network.client().newBuilder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build().newCall(request).execute()

    /** The body as text, whatever the status: error answers carry their reason in it. */
    fun processResponse(response: Response): String = response.use { it.body?.string().orEmpty() }

    open fun executeMethodCall(call: OkHttpMethodCall): String {
        val query = QueryStringGenerator.buildQueryString(accessToken(), call.version ?: apiVersion(), config.deviceId, call)
        val request = Request.Builder()
            .url("https://${host()}/method/${call.method}")
            .post(query.toRequestBody("application/x-www-form-urlencoded; charset=utf-8".toMediaType()))
            .build()
        return processResponse(executeRequest(request))
    }
}
