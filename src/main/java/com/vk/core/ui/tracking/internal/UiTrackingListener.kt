/*
 * Turns fragment, view, dialog and explicit screen events into moves along the shared
 * UiTracker.path, then tells UiNotifyManager about each change. Every public entry first checks
 * that Stat is initialized and that the holder tracks at least one screen. It then works out the
 * source and target screens and passes them to dispatchScreenChange, which ignores a move to an
 * equal screen. Two flags shape the flow: skipNext drops the next view or fragment change, and
 * suppressed makes a fragment change start from the current path screen; suppressed is set only
 * while runSilently runs its block.
 */
package com.vk.core.ui.tracking.internal

import android.app.Dialog
import android.view.View

import androidx.fragment.app.Fragment

import com.vk.core.ui.v.UiTracker
import com.vk.core.ui.tracking.UiTrackingScreenListener
import com.vk.core.ui.v.UiTrackingScreen
import com.vk.core.ui.tracking.fragments.UiTrackingHostFragment
import com.vk.stat.Stat
import com.vk.stat.scheme.SchemeStat.EventScreen

class UiTrackingListener(private val notifyManager: UiNotifyManager) : UiTrackingScreenListener {

    /**
     * One-shot flag: markSkipNext sets it, and consumeSkip clears it on the next view or fragment
     * change that is not ignored while tracking is active.
     */
    private var skipNext = false
    private var suppressed = false

    private fun View.isViewIgnored() = UiTracker.holder.ignoresView(this)
    private fun Fragment.isFragmentIgnored() = UiTracker.holder.ignoresFragment(this)
    /**
     * True for the host fragment, or for any source while runSilently's block runs;
     * onFragmentChanged then ignores the source and moves from the current screen.
     */
    private fun Any?.isTrackingTarget() = (this is UiTrackingHostFragment || suppressed)

    private fun notifyFragmentChange(from: Fragment?, to: Fragment, isForward: Boolean) {
        // With no source fragment and an empty path top, the change is reported as coming from
        // NOWHERE instead.
        if (from != null || UiTracker.path.peek() != null) {
            val screenTo = UiTrackingUtils.INSTANCE.getScreen(to)
            // An ignored or absent source is replaced by the top of the path; if that top is null,
            // nothing is sent.
            val screenFrom = if (from == null || from.isFragmentIgnored()) UiTracker.path.peek() else UiTrackingUtils.INSTANCE.getScreen(from)
            if (screenFrom != null) {
                dispatchScreenChange(screenFrom, screenTo, isForward)
            }
        } else {
            dispatchScreenChange(UiTrackingScreen(EventScreen.NOWHERE), UiTrackingUtils.INSTANCE.getScreen(to), true)
        }
    }

    private fun dispatchScreenChange(screenFrom: UiTrackingScreen?, screenTo: UiTrackingScreen?, isForward: Boolean) {
        if (screenFrom == screenTo) {
            return
        }

        // The path moves before listeners are notified, so they already see the new current
        // screen.
        when (isForward) {
            true -> UiTracker.path.moveForward(screenTo)
            else -> UiTracker.path.moveBack(screenTo)
        }
        notifyManager.notifyScreenChanged(screenFrom, screenTo, isForward)
    }

    private fun isTrackingActive() = Stat.isInitialized() && UiTracker.holder.trackedScreensCount() > 0

    /**
     * Reads and clears the flag, so markSkipNext affects only one change; two marks before a
     * change still skip just one.
     */
    private fun consumeSkip(): Boolean {
        val result = skipNext
        skipNext = false
        return result
    }

    override fun onScreenChanged(from: UiTrackingScreen?, to: UiTrackingScreen?, isForward: Boolean) {
        notifyScreenChanged(from, to, isForward)
    }

    fun markSkipNext() {
        skipNext = true
    }

    // region : NOT private methods side of <UiTrackingListeners>.

    fun onDialogVisibilityChanged(dialog: Dialog, visible: Boolean) {
        // Выключаем трекинг, если не подключен
        if (!isTrackingActive()) {
            return
        }

        when (visible) {
            // Showing a dialog pushes its screen on top of the current one; hiding it moves back
            // to the previous path entry.
            true -> UiTracker.getCurrentScreen()?.let { dispatchScreenChange(it, UiTrackingUtils.INSTANCE.getScreen(dialog), true) }
            else -> restoreLastScreen()
        }
    }

    fun onViewChanged(from: View?, to: View, isForward: Boolean) {
        // Выключаем трекинг, если не подключен
        if (!isTrackingActive()) {
            return
        }

        if (to.isViewIgnored()) {
            return
        }

        if (consumeSkip()) {
            return
        }

        // ищем экран
        val screenTo = UiTrackingUtils.INSTANCE.getScreen(to)
        // For example, when from is null or an ignored view, the source becomes the current path
        // screen.
        val screenFrom = (from?.takeIf { !it.isViewIgnored() }?.let { UiTrackingUtils.INSTANCE.getScreen(it) }
                ?: UiTracker.getCurrentScreen())
        if (screenFrom != null) {
            dispatchScreenChange(screenFrom, screenTo, isForward)
        }
    }

    fun onFragmentChanged(from: Fragment?, to: Fragment, isForward: Boolean) {
        // Выключаем трекинг, если не подключен
        if (!isTrackingActive()) {
            return
        }

        if (to.isFragmentIgnored()) {
            return
        }

        if (consumeSkip()) {
            return
        }


        when (from.isTrackingTarget()) {
            true -> {
                UiTracker.getCurrentScreen()?.let { dispatchScreenChange(it, UiTrackingUtils.INSTANCE.getScreen(to), isForward) }
                // runSilently reads this cleared flag as a sign that a change happened, and that
                // is what lets it reset the path.
                suppressed = false
            }
            else -> {
                notifyFragmentChange(from, to, isForward)
            }
        }
    }

    fun runSilently(reset: Boolean, call: () -> Unit) {
        val current = UiTracker.getCurrentScreen()
        suppressed = true
        // Cleared afterwards in any case, so later changes are not taken as suppressed ones.
        val changed = try { call(); !suppressed } finally { suppressed = false }
        // For example, the path is at A and the block swaps fragments to B: changed is true, so
        // with reset the path returns to A.
        if (reset && current != null && changed) {
            UiTracker.path.reset(current)
        }
    }

    fun restoreLastScreen() {
        // Выключаем трекинг, если не подключен
        if (!isTrackingActive()) {
            return
        }

        val current = UiTracker.getCurrentScreen()
        // Moves back to the entry before the current one; nothing happens when either of them is
        // missing.
        val last = UiTracker.path.previous()
        if (current != null && last != null) {
            dispatchScreenChange(current, last, false)
        }
    }

    fun notifyScreenChanged(from: UiTrackingScreen?, to: UiTrackingScreen?, isForward: Boolean) {
        if (!isTrackingActive()) {
            return
        }
        // A null source falls back to the current screen and then to NOWHERE, so the event is
        // still dispatched.
        dispatchScreenChange(from ?: UiTracker.getCurrentScreen() ?: UiTrackingScreen(EventScreen.NOWHERE), to, isForward)
    }
    // endregion
}
