/*
 * Wraps one sticker pack as a catalog block; cells read the pack back through stickerPack().
 */
package com.vk.catalog2.core.blocks.stickers

import com.vk.catalog2.core.blocks.UIBlock
import com.vk.dto.stickers.StickerStockItem

class UIBlockStickerPack(private val stickerPack: StickerStockItem) : UIBlock() {
    fun stickerPack(): StickerStockItem = stickerPack
}
