package com.vk.auth.api

import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.api.sdk.okhttp.OkHttpExecutorConfig
import com.vk.api.sdk.okhttp.OkHttpMethodCall
import com.vk.auth.api.commands.AuthCommandHelper
import com.vk.auth.api.models.AuthAnswer
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONObject

/** Runs the sign-in commands: API methods on the API config's host, and the token endpoint's URLs. */
class VKAuthApiManager(val config: VKApiConfig) {

    /**
     * Exposes the protected request call for plain GETs with their own timeout.
     */
    private val executor = object : VKAuthOkHttpExecutor(OkHttpExecutorConfig(config)) {
        fun get(url: HttpUrl, timeoutMs: Long): String = processResponse(executeRequest(Request.Builder().url(url).get().build(), timeoutMs))
    }

    /** Runs the command on the calling thread and returns its answer. */
    fun <T> execute(command: ApiCommand<T>): T = command.onExecute(this)

    /** Calls an API method; returns its "response" object, or throws the error the API answered. */
    fun callMethod(name: String, params: Map<String, String?>): JSONObject {
        val args = LinkedHashMap<String, String>()
        // Null values are dropped, not sent as empty; the LinkedHashMap keeps the given order.
        params.forEach { (k, v) -> if (v != null) args[k] = v }
        val answer = JSONObject(executor.executeMethodCall(OkHttpMethodCall(name, args, null)))
        // An error object wins over any response; an answer with neither makes getJSONObject throw
        // a JSONException.
        answer.optJSONObject("error")?.let {
            throw VKApiExecutionException(it.optInt("error_code"), name, it.optString("error_msg"))
        }
        return answer.getJSONObject("response")
    }

    /** GETs an auth URL with the given query and returns its JSON answer, an error answer too. */
    fun callUrl(url: String, params: Map<String, String?>): JSONObject {
        val builder = url.toHttpUrl().newBuilder()
        params.forEach { (k, v) -> if (v != null) builder.addQueryParameter(k, v) }
        // The answer comes back whole, error fields included, so the caller must check them.
        return JSONObject(executor.get(builder.build(), AuthCommandHelper.INSTANCE.timeoutMillis))
    }

    /** The error of a refused sign-in, as the API library reports API errors. */
    fun authError(answer: AuthAnswer): VKApiExecutionException =
        VKApiExecutionException(AUTH_FAILED, "auth", answer.errorDescription ?: answer.error ?: "no session in the answer")

    companion object {
        // Every refused sign-in gets this one code.
        private const val AUTH_FAILED = 5
    }
}
