package com.vk.log

import android.util.Log

/**
 * The app's log: the arguments are joined into the message, a Throwable among them is logged with
 * its stack trace.
 */
object L {
    private const val TAG = "VK"

    @JvmStatic
    fun d(vararg args: Any?) {
        // Nulls print as "null"; a call with only a Throwable logs an empty message with its
        // trace.
        Log.d(TAG, message(args), throwable(args))
    }

    @JvmStatic
    fun debug(message: String) {
        d(message)
    }

    @JvmStatic
    fun e(vararg args: Any?) {
        Log.e(TAG, message(args), throwable(args))
    }

    @JvmStatic
    fun logError(tag: String, t: Throwable) {
        Log.e(tag, t.message, t)
    }

    /**
     * Throwables are left out of the text; with several, only the first gets a stack trace.
     */
    private fun message(args: Array<out Any?>) = args.filter { it !is Throwable }.joinToString(" ")

    private fun throwable(args: Array<out Any?>) = args.firstOrNull { it is Throwable } as Throwable?
}
