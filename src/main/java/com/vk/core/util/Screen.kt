package com.vk.core.util

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * Sizes of the display, from its metrics.
 */
object Screen {

    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    /** [dp] density-independent pixels in pixels, rounded. */
    @JvmStatic
    fun dp(dp: Int): Int = (dp * density).roundToInt()

    @JvmStatic
    fun dpFloat(dp: Float): Float = dp * density

    /** The display's width in pixels. */
    @JvmStatic
    fun width(): Int = Resources.getSystem().displayMetrics.widthPixels
}
