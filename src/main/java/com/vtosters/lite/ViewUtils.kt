package com.vtosters.lite

import android.content.Context

object ViewUtils {

    /**
     * The system's status bar height in pixels, 0 when it has none.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the platform has no such dimension.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id != 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
