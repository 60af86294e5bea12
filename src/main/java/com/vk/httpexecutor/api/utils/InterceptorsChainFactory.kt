/*
 * Builds the interceptor chain for one request. Each node holds a position in the list, and
 * proceed hands the request to the interceptor at that position, together with a node one step
 * further on. The caller starts the walk by calling proceed on the first node with the source
 * request.
 */
package com.vk.httpexecutor.api.utils

import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.HttpRequestExecutor
import com.vk.httpexecutor.api.HttpRequestInterceptor
import com.vk.httpexecutor.api.HttpResponse

object InterceptorsChainFactory {
    /** A chain that hands the request to each interceptor in turn; the last one must answer it. */
    fun create(executor: HttpRequestExecutor, sourceRequest: HttpRequest, interceptors: List<HttpRequestInterceptor>): HttpRequestInterceptor.Chain =
        Chain(executor, interceptors, 0, sourceRequest)

    private class Chain(
        private val executor: HttpRequestExecutor,
        private val interceptors: List<HttpRequestInterceptor>,
        private val index: Int,
        override val request: HttpRequest
    ) : HttpRequestInterceptor.Chain {
        override fun proceed(request: HttpRequest): HttpResponse {
            // Reaching past the end means every interceptor passed the request on; check then
            // throws IllegalStateException. With two interceptors, for example, proceed on the
            // node at index 2 fails.
            check(index < interceptors.size) { "No interceptor answered ${request.url}" }
            return interceptors[index].intercept(executor, Chain(executor, interceptors, index + 1, request))
        }
    }
}
