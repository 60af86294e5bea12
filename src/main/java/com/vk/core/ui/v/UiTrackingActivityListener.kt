package com.vk.core.ui.v

import android.app.Dialog
import androidx.fragment.app.Fragment

/**
 * What an activity reports: its start and stop, its dialogs and fragments, and a screen it sets.
 */
interface UiTrackingActivityListener : UiTrackingLifecycleListener {
    /**
     * [visible] false when the dialog goes away.
     */
    fun onDialogChanged(dialog: Dialog, visible: Boolean)
    /**
     * [from] may be null; UITrackingActivity always passes null.
     */
    fun onFragmentChanged(from: Fragment?, to: Fragment, isForward: Boolean)
    fun onScreenSet(screen: UiTrackingScreen)
}
