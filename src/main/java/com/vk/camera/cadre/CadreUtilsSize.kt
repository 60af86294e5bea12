package com.vk.camera.cadre

import com.vk.core.util.Screen

/**
 * The story frame: its size in pixels, the space above and below it, and whether the status and
 * navigation bars fit outside it.
 */
data class CadreUtilsSize(
    val width: Int,
    val height: Int,
    val topOffset: Float,
    val bottomOffset: Float,
    val isStatusBarMovable: Boolean,
    val isNavBarMovable: Boolean
) {
    companion object {
        /**
         * 16 dp in pixels for the current screen density.
         */
        @JvmStatic
        fun minOffset(): Int = Screen.dp(16)
    }
}
