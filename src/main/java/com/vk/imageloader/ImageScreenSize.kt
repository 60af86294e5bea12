package com.vk.imageloader

import com.vk.core.util.Screen

/**
 * Image widths picked for the screen: BIG is the screen's whole width.
 */
enum class ImageScreenSize {
    BIG;

    /**
     * Asks Screen on each call; the width is not kept here.
     */
    fun width(): Int = Screen.width()
}
