/*
 * Writes an error message to the Android log under the tag DebugUtils.
 */
package com.vk.core.util

import android.util.Log

object DebugUtils {

    @JvmStatic
    fun reportError(message: String) {
        Log.e("DebugUtils", message)
    }
}
