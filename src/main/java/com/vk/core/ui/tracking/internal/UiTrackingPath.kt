package com.vk.core.ui.tracking.internal

import com.vk.core.ui.v.UiTrackingScreen

/**
 * The screens passed through, the current one last.
 */
class UiTrackingPath {

    private val screens = ArrayList<UiTrackingScreen>()

    @Synchronized
    fun current(): UiTrackingScreen? = screens.lastOrNull()

    /**
     * The same as current, and locked through it.
     */
    fun peek(): UiTrackingScreen? = current()

    /**
     * The screen under the current one, which a step back returns to.
     */
    @Synchronized
    fun previous(): UiTrackingScreen? = screens.getOrNull(screens.size - 2)

    @Synchronized
    fun moveForward(screen: UiTrackingScreen?) {
        // Null leaves the path unchanged.
        screen?.let { screens.add(it) }
    }

    /**
     * Leaves the current screen; the screen under it is replaced when it is not the one gone back to.
     */
    @Synchronized
    fun moveBack(screen: UiTrackingScreen?) {
        // Does nothing on an empty path. [A, B, C] back to B: [A, B]; back to D: [A, D]; back with
        // null: [A, B].
        screens.removeLastOrNull()
        if (screen != null && screens.lastOrNull() != screen) {
            screens.removeLastOrNull()
            screens.add(screen)
        }
    }

    @Synchronized
    fun reset(screen: UiTrackingScreen?) {
        screens.clear()
        screen?.let { screens.add(it) }
    }
}
