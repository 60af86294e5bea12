package com.vk.libvideo.live.base

object DelimiterDigits {

    /**
     * A count in its short form, whole thousands and millions cut down: 950, 12K, 3M.
     */
    @JvmStatic
    fun shortValue(value: Int): String = when {
        // Rounds down: 1999999 gives 1M, 12999 gives 12K.
        value >= 1000000 -> "${value / 1000000}M"
        value >= 1000 -> "${value / 1000}K"
        else -> value.toString()
    }
}
