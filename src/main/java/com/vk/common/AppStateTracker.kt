package com.vk.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Knows the activity in front (the last one resumed, until it is destroyed), for code that shows
 * something without an activity at hand.
 */
object AppStateTracker : Application.ActivityLifecycleCallbacks {
    /**
     * A weak reference, so the tracked activity can still be collected.
     */
    private var current: WeakReference<Activity>? = null

    fun currentActivity(): Activity? = current?.get()

    override fun onActivityResumed(activity: Activity) {
        // The last resumed activity wins, and pausing keeps it as current.
        current = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when the destroyed activity is current, so one resumed later stays tracked.
        if (current?.get() === activity) current = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /** Told when what it listens to becomes active and inactive. */
    interface Listener {
        fun onActive()

        fun onInactive()
    }
}
