package com.vk.dto.common

/**
 * An image in several sizes.
 */
class Image(private val sizes: List<ImageSize>) {

    /**
     * The narrowest size at least this wide, else the widest; null when there is none.
     */
    fun imageByWidth(width: Int): ImageSize? {
        // For example, widths 100, 200 and 400 with width 150 give 200, and width 500 gives 400.
        return sizes.filter { it.width >= width }.minByOrNull { it.width } ?: sizes.maxByOrNull { it.width }
    }
}
