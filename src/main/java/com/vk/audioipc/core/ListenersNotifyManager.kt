package com.vk.audioipc.core

import android.os.Handler

/**
 * Calls every listener on the handler's thread.
 */
open class ListenersNotifyManager<T>(private val handler: Handler, private val listeners: Set<T>) {

    fun notifyListeners(action: (T) -> Unit) {
        handler.post {
            // Iterates a copy, so a listener may add or remove listeners during the loop.
            for (listener in listeners.toList()) action(listener)
        }
    }
}
