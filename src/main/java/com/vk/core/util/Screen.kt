package com.vk.core.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.util.TypedValue
import android.view.WindowManager
import kotlin.math.roundToInt

/**
 * Sizes of the display, from its metrics.
 */
object Screen {

    /**
     * System resources: the device display's density, whatever the context's configuration.
     */
    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    /** [dp] density-independent pixels in pixels, rounded. */
    @JvmStatic
    fun dp(dp: Int): Int = (dp * density).roundToInt()

    @JvmStatic
    fun dpFloat(dp: Float): Float = dp * density

    /** [sp] scale-independent pixels in pixels, rounded. */
    @JvmStatic
    fun sp(sp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), Resources.getSystem().displayMetrics).roundToInt()

    @JvmStatic
    fun width(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun height(): Int = Resources.getSystem().displayMetrics.heightPixels

    /** The whole display's size in pixels, system bars included. */
    @JvmStatic
    fun getRealSize(context: Context): Point {
        val size = Point()
        @Suppress("DEPRECATION")
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(size)
        return size
    }
}
