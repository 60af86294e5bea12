package com.vk.catalog2.core.holders.stickers

import android.content.Context
import com.vk.dto.stickers.StickerStockItem
import com.vtosters.lite.R

/**
 * A sticker-pack cell: image, title, badge and the animated mark.
 */
class StickerPackVh(onItemClick: (Context, StickerStockItem) -> Unit) :
    BaseStickerPackVh(R.layout.catalog_sticker_pack, R.dimen.catalog_sticker_pack_image_size, onItemClick)
