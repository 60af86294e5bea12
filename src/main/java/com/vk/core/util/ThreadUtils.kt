/*
 * Guards and schedules work on the main thread through one handler bound to the main looper, and
 * forwards throwables to VkTracker.
 */
package com.vk.core.util

import android.os.Handler
import android.os.Looper
import com.vk.metrics.eventtracking.VkTracker

/**
 * Main-thread checks and posting to the main thread.
 */
object ThreadUtils {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * A thread without a looper has a null myLooper, so it counts as not the main thread.
     */
    private val isMainThread: Boolean
        get() = Looper.myLooper() == Looper.getMainLooper()

    @JvmStatic
    fun checkMainThread() {
        // check throws IllegalStateException with this message.
        check(isMainThread) { "Must be called on the main thread" }
    }

    @JvmStatic
    fun assertMainThread() = checkMainThread()

    @JvmStatic
    fun checkWorkerThread() {
        check(!isMainThread) { "Must not be called on the main thread" }
    }

    /** Runs [r] at once on the main thread, else posts it there. */
    @JvmStatic
    fun runOnMainThread(r: Runnable) {
        // On the main thread r runs before this returns, unlike postToMainThread, which always
        // defers.
        if (isMainThread) r.run() else handler.post(r)
    }

    @JvmStatic
    fun postToMainThread(r: Runnable) {
        handler.post(r)
    }

    @JvmStatic
    fun postDelayed(r: Runnable, delayMs: Long) {
        handler.postDelayed(r, delayMs)
    }

    @JvmStatic
    fun cancel(r: Runnable) {
        // Removes only the pending posts of this same Runnable instance.
        handler.removeCallbacks(r)
    }

    @JvmStatic
    fun reportError(t: Throwable) {
        VkTracker.logException(t)
    }
}
