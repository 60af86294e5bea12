package com.vk.core.util

import android.content.res.Resources
import android.util.TypedValue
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

    /** [sp] scale-independent pixels in pixels, rounded. */
    @JvmStatic
    fun sp(sp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), Resources.getSystem().displayMetrics).roundToInt()
}
