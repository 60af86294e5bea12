/*
 * Places a 9:16 story frame on the full physical screen. createCadre reads the real display size
 * and the system bar heights, derives the frame height from the width, and picks a vertical offset
 * with computeOffset. It then packs the paddings and movability flags into a CadreUtilsSize.
 * isLayoutInDisplayCutout supplies createCadre's default, and toFrame converts the result to a
 * CadreUtils.
 */
package com.vk.camera.cadre

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.vk.core.util.DebugUtils
import com.vk.core.util.DisplayCutoutHelper
import com.vk.core.util.Screen
import com.vk.core.util.toActivity
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import com.vtosters.lite.ViewUtils
import kotlin.math.min

object CadreUtilsCalculator {

    private val cadreGap: Int = Screen.dp(16)
    private val cadreMargin: Int = Screen.dp(64)

    @JvmStatic
    fun createCadre(
        view: View,
        useCutoutIfAvailable: Boolean = isLayoutInDisplayCutout(view.context)
    ): CadreUtilsSize {
        val context = view.context
        val screenSize = getScreenSize(context)
        val screenWidth = screenSize.first
        val screenHeight = screenSize.second
        val activity: Activity? = context.toActivity()
        val window: Window? = activity?.window
        // A missing or inactive window is only reported; the calculation still continues.
        if (window == null || !window.isActive) {
            DebugUtils.reportError("You trying calculate cadre without active window :(")
        }
        // On M and above DisplayCutoutHelper is asked first; a null from it, or an older release,
        // falls back to ViewUtils.
        val statusBarHeight =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                DisplayCutoutHelper.getStatusBarHeight()
            } else null)
                ?: ViewUtils.getStatusBarHeight(context)
        val navigationBarHeight = DisplayCutoutHelper.getNavigationBarHeight()
        val availableHeight = screenHeight - statusBarHeight
        val cadreHeight = widthToHeight(screenWidth)
        val heightOffset = availableHeight - navigationBarHeight
        val verticalOffset = computeOffset(cadreHeight, heightOffset)
        // This equals max(verticalOffset, navigationBarHeight): an offset of 48 with a nav bar of
        // 120 gives 120, and an offset of 150 gives 150.
        val contentPadding = verticalOffset + navigationBarHeight - min(verticalOffset, navigationBarHeight.toFloat())
        // Without the cutout layout the result is max(verticalOffset - navBar, 0), so 48 and 120
        // give 0.
        val finalPadding = if (useCutoutIfAvailable) {
            contentPadding
        } else {
            contentPadding - navigationBarHeight
        }
        // Example: a 1080 x 2400 screen with a status bar of 80 and a nav bar of 120 gives
        // cadreHeight 1920, availableHeight 2320 and contentPadding 120, so bottomSpace is 280.
        // Only paddingToNavBar is clamped at zero; the flags use the raw values.
        val bottomSpace = availableHeight - (contentPadding + cadreHeight)
        val paddingToNavBar = bottomSpace.coerceAtLeast(0f)
        val isStatusBarMovable = contentPadding >= CadreUtilsSize.minOffset()
        val isNavBarMovable = bottomSpace >= CadreUtilsSize.minOffset()
        return CadreUtilsSize(screenWidth, cadreHeight, finalPadding, paddingToNavBar, isStatusBarMovable, isNavBarMovable)

    }


    /**
     * The spare height is heightOffset minus cadreHeight. A spare of at least margin plus gap
     * gives the full gap. A spare between margin and margin plus gap gives its excess over margin.
     * Anything smaller, including a negative value, gives 0. In dp, a spare of 72 gives 8.
     */
    private fun computeOffset(cadreHeight: Int, heightOffset: Int): Float {
        return when {
            heightOffset - cadreHeight >= cadreMargin + cadreGap -> cadreGap.toFloat()
            heightOffset - cadreHeight < cadreMargin + cadreGap && heightOffset - cadreHeight >= cadreMargin -> {
                (heightOffset - cadreHeight - cadreMargin).toFloat()
            }
            heightOffset - cadreHeight > 0 -> 0f
            else -> 0f
        }
    }

    private fun widthToHeight(screenWidth: Int): Int {
        // Width to height ratio of 9:16
        val aspectRatio = 0.5625f
        // Truncates toward zero: 1080 gives 1920 and 720 gives 1280.
        return (screenWidth / aspectRatio).toInt()
    }

    @JvmStatic
    fun toFrame(cadre: CadreUtilsSize): CadreUtils {
        return CadreUtils(
            cadre.bottomOffset,
            cadre.topOffset,
        )
    }

    @JvmStatic
    fun isStoryCadreEnabled(): Boolean {
        return FeatureManager.isEnabled(Features.Type.FEATURE_STORY_CADRE)
    }

    @JvmStatic
    fun isLayoutInDisplayCutout(context: Context?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val layoutParams = context?.toActivity()?.window?.attributes
            return layoutParams?.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        return false
    }

    /**
     * getRealSize covers the whole display, including the system bar areas, so createCadre
     * subtracts those itself.
     */
    fun getScreenSize(context: Context): Pair<Int, Int> {
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).run {
            with(Point()) {
                this@run.defaultDisplay.getRealSize(this)
                return Pair(x, y)
            }
        }
    }
}
