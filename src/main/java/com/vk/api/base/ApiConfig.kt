package com.vk.api.base

import com.vk.api.internal.MethodCall
import com.vk.api.internal.q.InternalOkHttpExecutor
import com.vk.api.internal.q.InternalOkHttpMethodCall
import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.okhttp.OkHttpExecutorConfig
import com.vk.core.util.AppContextHolder

/**
 * The app's API settings for its own requests: the account's credentials that they carry, and the
 * transport that runs them.
 */
class ApiConfig private constructor() {

    /**
     * Volatile: set on one thread and read by requests running on others.
     */
    @Volatile
    var accessToken: String? = null
        private set

    @Volatile
    var secret: String? = null
        private set

    /**
     * Built on the first execute, so the app context must be available by then.
     */
    private val executor by lazy { InternalOkHttpExecutor(OkHttpExecutorConfig(VKApiConfig(AppContextHolder.context, 0, null))) }

    fun setCredentials(accessToken: String, secret: String) {
        this.accessToken = accessToken
        this.secret = secret
    }

    /** The answer of the API server to [call], sent with these credentials when set. */
    fun execute(call: MethodCall): String = executor.executeMethodCall(InternalOkHttpMethodCall(call, accessToken))

    companion object {
        @JvmStatic
        val instance = ApiConfig()
    }
}
