package com.vk.attachpicker.stickers.text

import com.vk.dto.stories.model.clickable.ClickableSticker

/** A sticker with tap areas on the story. */
interface MakerOfClickableStickers {
    /**
     * May be null, as when no tap areas are provided.
     */
    fun getClickableStickers(): List<ClickableSticker>?
}
