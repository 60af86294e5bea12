package com.vk.catalog2.core.holders.stickers

import android.content.Context
import com.vk.dto.stickers.StickerStockItem
import com.vtosters.lite.R

/**
 * A sticker-pack cell with its subtitle and the added, free or price button.
 */
class StickerPackWithBuyVh(onItemClick: (Context, StickerStockItem) -> Unit, onBuyClick: (StickerStockItem) -> Unit) :
    BaseStickerPackWithBuyVh(
        R.layout.catalog_sticker_pack_buy,
        R.dimen.catalog_sticker_pack_image_size,
        onItemClick,
        onBuyClick
    )
