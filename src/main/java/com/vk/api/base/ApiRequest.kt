package com.vk.api.base

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.exceptions.VKApiExecutionException
import io.reactivex.Observable
import org.json.JSONObject

/**
 * An API method of the app with its parameters; [toObservable] runs it through [ApiConfig] when subscribed.
 */
abstract class ApiRequest<T>(method: String) {

    /**
     * Parameters build up here. Each run builds a fresh call from them.
     */
    private val call = MethodCall.Builder().method(method)

    protected fun param(name: String, value: Any) {
        call.param(name, value.toString())
    }

    /** The result, from the server's answer (its "response" value). */
    protected abstract fun parse(answer: JSONObject): T

    /**
     * Nothing is sent until subscription, and every subscription sends the request again.
     */
    fun toObservable(): Observable<T> = Observable.fromCallable {
        val methodCall = call.build()
        val answer = JSONObject(ApiConfig.instance.execute(methodCall))
        // An "error" object in the answer fails the observable with its code and message before
        // parse runs.
        answer.optJSONObject("error")?.let {
            throw VKApiExecutionException(it.optInt("error_code"), methodCall.method, it.optString("error_msg"))
        }
        parse(answer)
    }
}
