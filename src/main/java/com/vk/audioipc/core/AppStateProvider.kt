/*
 * Tells registered listeners when the app launches, resumes or goes to background.
 */
package com.vk.audioipc.core

interface AppStateProvider {
    fun addListener(listener: Listener)

    interface Listener {
        fun onAppResumed()
        fun onAppBackground()
        fun onAppLaunched()
    }
}
