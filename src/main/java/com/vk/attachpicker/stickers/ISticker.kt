package com.vk.attachpicker.stickers

import android.graphics.Matrix
import android.graphics.RectF

/**
 * A sticker of the story editor: its own size, its place on the story (a matrix), its alpha and bounds.
 */
interface ISticker {
    fun getOriginalWidth(): Float

    fun getOriginalHeight(): Float

    fun getStickerMatrix(): Matrix

    /**
     * The largest scale the sticker may be given.
     */
    fun getMaxScaleLimit(): Float

    /**
     * A separate sticker carrying this one's place and alpha.
     */
    fun getStickerCopy(): ISticker

    /** Gives [sticker] this sticker's place and alpha, for rendering. */
    fun getStickerCopyForRendering(sticker: ISticker?): ISticker

    /** Gives [copy] (or, when null, a new copy) this sticker's place and alpha. */
    fun copySticker(copy: ISticker?): ISticker

    fun setRemovable(removable: Boolean)

    fun isRemovable(): Boolean

    /**
     * Fills bounds for a layout of the given size.
     */
    fun fillBounds(bounds: RectF, layoutWidth: Float, layoutHeight: Float)

    fun getStickerAlpha(): Int

    fun setStickerAlpha(alpha: Int)
}
