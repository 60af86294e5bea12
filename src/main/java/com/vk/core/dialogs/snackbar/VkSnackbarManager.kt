/*
 * Keeps at most one Showable current and at most one waiting as next, with all state guarded by
 * lock. enqueue stores the new record as next and asks the current one to dismiss. The view then
 * reports back through onViewDismissed, which promotes next through showNext. Timeouts are delayed
 * messages whose obj is the record, so removeCallbacksAndMessages(record) cancels them, and
 * MessageCallback routes an expired one to onTimeout. Records hold their Showable weakly, and a
 * collected one counts as nothing to show or dismiss.
 */
package com.vk.core.dialogs.snackbar

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

object VkSnackbarManager {

    interface Showable {
        fun show()
        fun dismiss()
    }

    /**
     * duration is the delay in milliseconds that scheduleTimeout passes to sendMessageDelayed.
     */
    internal class VkSnackbarRecord(showable: Showable, val duration: Long) {
        val snackbarRef: WeakReference<Showable> = WeakReference(showable)
        var isPaused: Boolean = false

        fun isFor(showable: Showable?): Boolean {
            return snackbarRef.get() == showable
        }
    }

    private val lock = Any()
    private val handler = Handler(Looper.getMainLooper(), MessageCallback)
    private var currentRecord: VkSnackbarRecord? = null
    private var nextRecord: VkSnackbarRecord? = null

    /**
     * Promotes next to current and clears next. If the Showable has been collected, the current
     * slot is left empty instead of showing anything. No timeout is scheduled here.
     */
    private fun showNext() {
        nextRecord?.let {
            currentRecord = it
            nextRecord = null

            val snackbar = currentRecord?.snackbarRef?.get()
            if (snackbar != null) {
                snackbar.show()
            } else {
                currentRecord = null
            }
        }
    }

    internal fun onTimeout(record: VkSnackbarRecord) {
        dismissIfShowing(record)
    }

    /**
     * Returns false when the record is null or its Showable is gone, and enqueue uses that result
     * to decide whether to wait for onViewDismissed.
     */
    private fun dismissRecord(record: VkSnackbarRecord?): Boolean {
        record?.snackbarRef?.get()?.let {
            // Pending timeouts are keyed by the record, so this removal cancels them.
            handler.removeCallbacksAndMessages(record)
            it.dismiss()
            return true
        }
        return false
    }

    private fun dismissIfShowing(record: VkSnackbarRecord?) {
        synchronized(lock) {
            // A timeout for a record that is no longer current or queued is ignored.
            if (currentRecord == record || nextRecord == record) {
                dismissRecord(record)
            }
        }
    }

    private fun scheduleTimeout(record: VkSnackbarRecord?) {
        handler.removeCallbacksAndMessages(record)
        val message = Message.obtain(handler, MESSAGE_WHAT_TIMEOUT, record)
        // The 4000 ms fallback applies only to a null record; otherwise the record's own duration
        // is used.
        val delay = record?.duration ?: 4000L
        handler.sendMessageDelayed(message, delay) // delayMs
    }

    private val Showable.isCurrent: Boolean
        get() = currentRecord?.isFor(this) ?: false

    private val Showable.isQueued: Boolean
        get() = nextRecord?.isFor(this) ?: false

    fun dismiss(snackbar: Showable) {
        synchronized(lock) {
            when {
                snackbar.isCurrent -> {
                    dismissRecord(currentRecord)
                }
                snackbar.isQueued -> {
                    dismissRecord(nextRecord)
                }
            }
        }
    }

    fun enqueue(snackbar: Showable, duration: Long) {
        synchronized(lock) {
            if (snackbar.isCurrent) {
                // Already shown: restart its timeout.
                handler.removeCallbacksAndMessages(currentRecord)
                scheduleTimeout(currentRecord)
            } else {
                nextRecord = VkSnackbarRecord(snackbar, duration)
                // If there is no current record, or its Showable is gone, nothing will call
                // onViewDismissed, so the slot is cleared and next is shown at once. Otherwise
                // next waits until the dismissed view reports back. A later enqueue replaces any
                // record still queued.
                if (currentRecord == null || !dismissRecord(currentRecord)) {
                    currentRecord = null
                    showNext()
                }
            }
        }
    }

    fun isShowing(snackbar: Showable): Boolean = synchronized(lock) { snackbar.isCurrent }

    fun onViewDismissed(snackbar: Showable) {
        synchronized(lock) {
            if (snackbar.isCurrent) {
                currentRecord = null
                if (nextRecord != null) {
                    showNext()
                }
            }
        }
    }

    fun restartTimeout(snackbar: Showable) {
        synchronized(lock) {
            if (snackbar.isCurrent) {
                scheduleTimeout(currentRecord)
            }
        }
    }

    /**
     * Pausing cancels the pending timeout without keeping the time left. Resume then schedules the
     * full duration again, for example a fresh 3000 ms after 2500 ms had already passed.
     */
    fun pause(snackbar: Showable) {
        synchronized(lock) {
            if (snackbar.isCurrent) {
                currentRecord?.let {
                    if (!it.isPaused) {
                        it.isPaused = true
                        handler.removeCallbacksAndMessages(currentRecord)
                    }
                }
            }
        }
    }

    fun resume(snackbar: Showable) {
        synchronized(lock) {
            if (snackbar.isCurrent) {
                currentRecord?.let {
                    if (it.isPaused) {
                        it.isPaused = false
                        scheduleTimeout(currentRecord)
                    }
                }
            }
        }
    }
}
