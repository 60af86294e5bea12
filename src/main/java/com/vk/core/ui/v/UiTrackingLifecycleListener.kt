/*
 * Start and stop reports, shared through UiTrackingActivityListener, which extends this.
 */
package com.vk.core.ui.v

interface UiTrackingLifecycleListener {
    fun onStart()
    fun onStop()
}
