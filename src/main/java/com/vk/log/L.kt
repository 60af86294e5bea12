package com.vk.log

import android.util.Log

/**
 * The app's log.
 */
object L {
    private const val TAG = "vk"

    @JvmStatic
    fun debug(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
