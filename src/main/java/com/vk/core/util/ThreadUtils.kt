package com.vk.core.util

import android.os.Looper
import android.util.Log

object ThreadUtils {

    fun checkMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Must be called on the main thread" }
    }

    fun assertMainThread() = checkMainThread()

    /**
     * Reports an error that the caller swallows.
     */
    fun reportError(t: Throwable) {
        Log.e("ThreadUtils", "Unexpected error", t)
    }
}
