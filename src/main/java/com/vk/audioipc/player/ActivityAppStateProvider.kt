package com.vk.audioipc.player

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.vk.audioipc.core.AppStateProvider
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The app's state for the player, from its activities: launched with the first started activity,
 * in background when none is started, resumed when one starts again.
 */
class ActivityAppStateProvider : AppStateProvider, Application.ActivityLifecycleCallbacks {

    private val listeners = CopyOnWriteArraySet<AppStateProvider.Listener>()
    private var started = 0
    private var launched = false

    override fun addListener(listener: AppStateProvider.Listener) {
        listeners.add(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        if (started++ > 0) return
        if (launched) {
            listeners.forEach { it.onAppResumed() }
        } else {
            launched = true
            listeners.forEach { it.onAppLaunched() }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (--started == 0) listeners.forEach { it.onAppBackground() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
