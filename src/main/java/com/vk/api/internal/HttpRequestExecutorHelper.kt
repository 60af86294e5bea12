package com.vk.api.internal

import com.vk.httpexecutor.api.HttpRequestExecutor

/** The HTTP executor that API calls go through instead of OkHttp, for the methods and the long poll it is enabled for. */
object HttpRequestExecutorHelper {
    @Volatile
    private var executor: HttpRequestExecutor? = null
    @Volatile
    private var methods: Set<String> = emptySet()
    @Volatile
    private var longPoll = false

    /**
     * Replaces all three settings together. An empty method set enables no method.
     */
    @JvmStatic
    fun setup(executor: HttpRequestExecutor?, methods: Set<String>, longPoll: Boolean) {
        this.executor = executor
        this.methods = methods
        this.longPoll = longPoll
    }

    @JvmStatic
    fun httpRequestExecutor(): HttpRequestExecutor? = executor

    /**
     * Names must match the set exactly.
     */
    @JvmStatic
    fun isEnabledForMethod(method: String) = method in methods

    @JvmStatic
    fun isEnabledForLongPoll() = longPoll
}
