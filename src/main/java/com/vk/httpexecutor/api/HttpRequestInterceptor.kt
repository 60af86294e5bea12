/*
 * One step of request handling: it answers the chain's request itself or passes a request on
 * through proceed.
 */
package com.vk.httpexecutor.api

interface HttpRequestInterceptor {
    fun intercept(executor: HttpRequestExecutor, chain: Chain): HttpResponse

    interface Chain {
        val request: HttpRequest

        fun request(): HttpRequest = request

        fun proceed(request: HttpRequest): HttpResponse
    }
}
