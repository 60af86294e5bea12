package com.vk.core.ui.v

import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Supplied by the app: which screens are tracked, what is ignored, and screens registered for
 * fragments, views and dialogs (null: the screen is built from the object itself).
 */
interface UiTrackingScreenHolder {
    /**
     * Only logged, when the path is initialized.
     */
    fun trackedScreensCount(): Int
    fun ignoresView(view: View): Boolean
    /**
     * true leaves the fragment out of tracking.
     */
    fun ignoresFragment(fragment: Fragment): Boolean
    fun getScreen(fragment: Fragment): UiTrackingScreen?
    fun getScreen(view: View): UiTrackingScreen?
    fun getScreen(dialog: Dialog): UiTrackingScreen?
}
