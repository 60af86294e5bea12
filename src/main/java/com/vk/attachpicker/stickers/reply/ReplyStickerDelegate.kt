package com.vk.attachpicker.stickers.reply

import com.vk.core.util.Screen

/** The reply sticker's layout: the inset of its card at the sides and top, and at the bottom. */
class ReplyStickerDelegate {
    companion object {
        /**
         * Pixels for the device density, computed once when the class initialises.
         */
        val padding: Float = Screen.dp(8).toFloat()
        val bottomPadding: Float = Screen.dp(20).toFloat()
    }
}
