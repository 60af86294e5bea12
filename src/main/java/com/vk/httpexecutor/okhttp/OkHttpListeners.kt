package com.vk.httpexecutor.okhttp

import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Call
import okhttp3.EventListener

/** The client's one event listener: passes the call events that the executor uses on to each added listener. */
class OkHttpListeners : EventListener() {
    /**
     * Copy-on-write, so adding a listener during a call does not break iteration.
     */
    private val listeners = CopyOnWriteArrayList<EventListener>()

    fun addListener(listener: EventListener) {
        listeners.add(listener)
    }

    /**
     * Only the events overridden here reach the added listeners; the others keep EventListener's
     * empty defaults.
     */
    override fun callStart(call: Call) = listeners.forEach { it.callStart(call) }

    override fun responseBodyEnd(call: Call, byteCount: Long) = listeners.forEach { it.responseBodyEnd(call, byteCount) }

    override fun callEnd(call: Call) = listeners.forEach { it.callEnd(call) }

    override fun callFailed(call: Call, ioe: IOException) = listeners.forEach { it.callFailed(call, ioe) }

    override fun canceled(call: Call) = listeners.forEach { it.canceled(call) }
}
