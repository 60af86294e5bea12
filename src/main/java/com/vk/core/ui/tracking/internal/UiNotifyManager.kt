package com.vk.core.ui.tracking.internal

import com.vk.core.ui.tracking.UiTrackingScreenListener
import com.vk.core.ui.v.UiTracker
import com.vk.core.ui.v.UiTrackingScreen
import com.vk.core.ui.v.UiTrackingScreenHolder
import com.vk.log.L
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Tells the registered listeners of screen changes and of the app's background and foreground.
 */
class UiNotifyManager {

    /**
     * Copy-on-write: a listener may add or remove listeners while being told; adding one twice has
     * no effect.
     */
    private val listeners = CopyOnWriteArraySet<UiTrackingScreenListener>()
    private val screens = Screens()

    fun addListener(listener: UiTrackingScreenListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: UiTrackingScreenListener) {
        listeners.remove(listener)
    }

    fun screens() = screens

    fun notifyScreenChanged(from: UiTrackingScreen?, to: UiTrackingScreen?, isForward: Boolean) {
        listeners.forEach { it.onScreenChanged(from, to, isForward) }
    }

    /**
     * An activity's own screen: a step back when it is the screen under the current one.
     */
    fun notifyScreenSet(screen: UiTrackingScreen) {
        // Forward unless the screen equals the one under the current; with fewer than two screens
        // on the path, always forward.
        UiTracker.getListener().notifyScreenChanged(null, screen, screen != UiTracker.path.previous())
    }

    fun notifyActivityStarted() {
        L.debug("tracked activity started on ${UiTracker.getCurrentScreenName()}")
    }

    /**
     * Keeps the screen left, to start the path from it at the next launch.
     */
    fun notifyActivityStopped() {
        // Nothing is saved when there is no current screen.
        UiTracker.getCurrentScreen()?.let { UiTrackingStorage.saveLastScreen(it) }
    }

    fun notifyForeground() {
        listeners.forEach { it.onForeground() }
    }

    fun notifyBackground() {
        listeners.forEach { it.onBackground() }
    }

    class Screens {
        /**
         * Starts the path from the screen stored at the last stop, or empty when none was stored.
         */
        fun initialize(holder: UiTrackingScreenHolder) {
            val time = UiTrackingStorage.getLastActivityTimestamp()
            val last = UiTrackingStorage.getLastScreen()
            L.debug("tracking ${holder.trackedScreensCount()} screens, last screen $last left at $time")
            // A timestamp of 0 or less means no stop was recorded, so a stored screen is ignored.
            UiTracker.path.reset(if (time > 0L) last else null)
        }
    }
}
