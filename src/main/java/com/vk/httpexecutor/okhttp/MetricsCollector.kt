/*
 * Times OkHttp calls for metrics. trackCall stores a start time and a listener for a call; the
 * event listener fills in the received byte count and reports when the call ends or fails. A call
 * must be tracked before its end events arrive, or those events are ignored.
 */
package com.vk.httpexecutor.okhttp

import com.vk.httpexecutor.api.HttpMetrics
import com.vk.httpexecutor.api.utils.NetworkTypeDetector
import com.vk.httpexecutor.api.utils.RoamingDetector
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.EventListener

/** Measures each tracked call from its start to its end and reports it once, when it ends or fails. */
class MetricsCollector(
    private val networkTypeDetector: NetworkTypeDetector,
    private val roamingDetector: RoamingDetector
) {
    private class Tracked(val listener: (HttpMetrics) -> Unit, val startMs: Long) {
        @Volatile
        var receivedBytes = 0L
    }

    /**
     * report removes a call's entry, so each call reports at most once even if both an end event
     * and a failure event arrive.
     */
    private val calls = ConcurrentHashMap<Call, Tracked>()

    fun trackCall(call: Call, listener: (HttpMetrics) -> Unit) {
        calls[call] = Tracked(listener, System.nanoTime() / 1_000_000)
    }

    fun eventListener(): EventListener = object : EventListener() {
        override fun responseBodyEnd(call: Call, byteCount: Long) {
            // Keeps the last byte count; a call whose body never ends reports zero.
            calls[call]?.receivedBytes = byteCount
        }

        override fun callEnd(call: Call) = report(call)

        override fun callFailed(call: Call, ioe: IOException) = report(call)
    }

    private fun report(call: Call) {
        val tracked = calls.remove(call) ?: return
        tracked.listener(
            HttpMetrics(
                networkType = networkTypeDetector.detect(),
                isRoaming = roamingDetector.isRoaming(),
                totalTimeMs = System.nanoTime() / 1_000_000 - tracked.startMs,
                receivedBytes = tracked.receivedBytes
            )
        )
    }
}
