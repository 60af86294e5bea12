package com.vk.audioipc.player

import android.app.Activity
import app.core.lifecycle.AppLifecycleDispatcher
import com.vk.audioipc.core.AppStateProvider

/**
 * The app's state for the player, from its activities: launched when it first comes to foreground,
 * resumed when it comes back, in background when its last activity stops.
 */
class ActivityAppStateProvider : AppStateProvider {

    override fun addListener(listener: AppStateProvider.Listener) {
        AppLifecycleDispatcher.addListener(object : AppLifecycleDispatcher.Listener() {
            // Kept for each added listener, so a listener added later still gets onAppLaunched on
            // its first foreground, then onAppResumed after that.
            private var launched = false

            override fun onAppForeground(activity: Activity) {
                if (launched) {
                    listener.onAppResumed()
                } else {
                    launched = true
                    listener.onAppLaunched()
                }
            }

            override fun onAppBackground() = listener.onAppBackground()
        })
    }
}
