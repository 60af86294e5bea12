package com.vk.core.util

import android.content.res.Resources
import android.os.Build
import android.view.WindowManager
import android.content.Context

/**
 * Bar heights of the display: the status bar from the display cutout, the navigation bar from the
 * system's dimension.
 */
object DisplayCutoutHelper {

    /**
     * The top safe inset of the display cutout; null when the display has none.
     */
    @JvmStatic
    fun getStatusBarHeight(): Int? {
        // Display.getCutout needs API 29.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
        val wm = AppContextHolder.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // A zero inset also gives null, so callers need their own fallback.
        return wm.defaultDisplay.cutout?.safeInsetTop?.takeIf { it > 0 }
    }

    @JvmStatic
    fun getNavigationBarHeight(): Int {
        val res = Resources.getSystem()
        // Looked up by name in the system's resources; 0 when the platform has no such dimension.
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id != 0) res.getDimensionPixelSize(id) else 0
    }
}
