/*
 * Callback that receives a finished request's metrics, with its executor, request and response.
 */
package com.vk.httpexecutor.api

fun interface HttpMetricsListener {
    fun onMetricsCollected(executor: HttpRequestExecutor, request: HttpRequest, response: HttpResponse, metrics: HttpMetrics)
}
