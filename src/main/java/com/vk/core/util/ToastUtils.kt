/*
 * Shows toasts from any thread. Each entry point resolves its text, from a resource through
 * AppContextHolder when needed, and then passes it to showToastSafely. That method drops null
 * messages and makes sure the Toast is created on the main thread.
 */
package com.vk.core.util

import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.annotation.UiThread

object ToastUtils {
    @JvmStatic
    @JvmOverloads
    fun showToastMessage(message: CharSequence?, isLong: Boolean = false) {
        showToastSafely(message, isLong)
    }

    @JvmStatic
    @JvmOverloads
    fun showToast(@StringRes messageRes: Int, isLong: Boolean = false) {
        val context = AppContextHolder.context
        showToastMessage(context.resources.getString(messageRes), isLong)
    }

    @JvmStatic
    fun showFormattedToast(@StringRes resId: Int, vararg formatArgs: Any) {
        val context = AppContextHolder.context
        // Formatted toasts always use the short duration.
        showToastMessage(context.resources.getString(resId, *formatArgs))
    }

    @JvmStatic
    private fun showToastSafely(message: CharSequence?, isLong: Boolean) {
        if (message == null) {
            return
        }
        // On the main looper the toast is shown at once, and from any other thread it is handed to
        // ThreadUtils.runOnMainThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastNow(message, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        } else {
            ThreadUtils.runOnMainThread(Runnable { showToastNow(message, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT) })
        }
    }

    @UiThread
    private fun showToastNow(message: CharSequence, duration: Int) {
        val context = AppContextHolder.context
        Toast.makeText(context, message, duration).show()
    }
}
