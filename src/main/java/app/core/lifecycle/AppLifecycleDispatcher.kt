/*
 * Counts started activities once init has registered this object with the application. When the
 * count leaves zero, every added listener hears onAppForeground with the starting activity. When
 * the count returns to zero, every listener hears onAppBackground. Listeners are kept in a
 * copy-on-write set, so one added during a notification does not disturb the loop.
 */
package app.core.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Tells its listeners when the app's first activity starts (foreground) and its last one stops
 * (background).
 */
object AppLifecycleDispatcher : Application.ActivityLifecycleCallbacks {

    private val listeners = CopyOnWriteArraySet<Listener>()
    private var startedCount = 0

    fun init(application: Application) {
        startedCount = 0
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * A listener already added is not added again.
     */
    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        // The post-increment tests the count before this start, so only the move from 0 to 1 is a
        // foreground event; a second activity starting takes it from 1 to 2 silently.
        if (startedCount++ == 0) {
            listeners.forEach { it.onAppForeground(activity) }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The pre-decrement fires only on the last stop, for example 1 to 0.
        if (--startedCount == 0) {
            listeners.forEach { it.onAppBackground() }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    abstract class Listener {
        open fun onAppBackground() {}

        open fun onAppForeground(activity: Activity) {}
    }
}
