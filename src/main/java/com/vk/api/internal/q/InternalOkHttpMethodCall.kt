package com.vk.api.internal.q

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.okhttp.OkHttpMethodCall

/** A method call that may carry its own token and host instead of the executor's. */
class InternalOkHttpMethodCall @JvmOverloads constructor(
    call: MethodCall,
    private val accessToken: String? = null,
    private val host: String? = null
) : OkHttpMethodCall(call.method, call.args, call.version) {
    fun methodName() = method

    /**
     * Null for calls made with MethodCall.Builder, which sets no version.
     */
    fun apiVersion() = version

    fun accessToken() = accessToken

    fun host() = host
}
