package com.vtosters.lite

import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import com.vk.core.ui.tracker.UiTrackingScreenFactory
import com.vk.core.ui.tracker.trackable.UiTracking
import com.vk.core.ui.v.UiTrackingScreen
import com.vk.core.ui.v.UiTrackingScreenHolder
import com.vk.stat.scheme.SchemeStat.EventScreen

/**
 * The app tracks every screen and ignores nothing; the screen of a fragment, view or dialog is the
 * one it fills in itself (UiTracking), else none is registered.
 */
class AppUiTrackingScreenHolder : UiTrackingScreenHolder {
    /**
     * An object that does not implement UiTracking gets null and is not registered as a screen.
     */
    private fun screenOf(obj: Any): UiTrackingScreen? = if (obj is UiTracking) UiTrackingScreenFactory.create(obj) else null

    /**
     * Counts the EventScreen constants, so adding a constant raises this count.
     */
    override fun trackedScreensCount() = EventScreen.values().size
    override fun ignoresView(view: View) = false
    override fun ignoresFragment(fragment: Fragment) = false
    override fun getScreen(fragment: Fragment) = screenOf(fragment)
    override fun getScreen(view: View) = screenOf(view)
    override fun getScreen(dialog: Dialog) = screenOf(dialog)
}
