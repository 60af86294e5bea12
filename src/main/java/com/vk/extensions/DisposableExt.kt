/*
 * Ties a disposable to an activity's lifetime through the application's lifecycle callbacks.
 */
package com.vk.extensions

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.reactivex.disposables.Disposable

/**
 * Disposes of this when the activity is destroyed.
 */
fun Disposable.disposeOnDestroy(activity: Activity) {
    activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(a: Activity) {
            // The callbacks fire for every activity of the application, so only the given instance
            // counts.
            if (a === activity) {
                dispose()
                // Unregistering after disposal releases the callback and the activity it holds.
                activity.application.unregisterActivityLifecycleCallbacks(this)
            }
        }

        override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
    })
}
