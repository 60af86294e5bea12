/*
 * Keeps the metrics listeners of one executor and passes each measurement to all of them, naming
 * that executor. The copy-on-write list lets listeners be added from another thread while a
 * notification runs; each notification walks the list as it stood when it began.
 */
package com.vk.httpexecutor.api.utils

import com.vk.httpexecutor.api.HttpMetrics
import com.vk.httpexecutor.api.HttpMetricsListener
import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.HttpRequestExecutor
import com.vk.httpexecutor.api.HttpResponse
import java.util.concurrent.CopyOnWriteArrayList

class HttpMetricsListenerHelper(private val executor: HttpRequestExecutor) {
    private val listeners = CopyOnWriteArrayList<HttpMetricsListener>()

    fun addListener(listener: HttpMetricsListener) {
        listeners.add(listener)
    }

    fun notifyListeners(request: HttpRequest, response: HttpResponse, metrics: HttpMetrics) {
        listeners.forEach { it.onMetricsCollected(executor, request, response, metrics) }
    }
}
