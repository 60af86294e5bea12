package com.vk.attachpicker.stickers

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.view.ViewGroup

/**
 * A sticker drawn by its child views; its place on the story is its matrix.
 */
abstract class ViewGroupSticker(context: Context) : ViewGroup(context), ISticker {

    private val stickerMatrix = Matrix()

    override fun getStickerMatrix(): Matrix = stickerMatrix

    /** The sticker's corners on the story. */
    fun getFillPoints(): List<PointF> = StickerUtils.fillPoints(stickerMatrix, getOriginalWidth(), getOriginalHeight())

    /**
     * A null copy means a fresh one from getStickerCopy.
     */
    override fun copySticker(copy: ISticker?): ISticker = copyStateTo(copy ?: getStickerCopy())

    override fun getStickerCopyForRendering(sticker: ISticker?): ISticker = copyStateTo(sticker ?: getStickerCopy())

    /**
     * Copies the place, alpha and removable flag, not the child views.
     */
    private fun copyStateTo(target: ISticker): ISticker {
        // Matrix.set copies the values, so the two matrices stay independent.
        target.getStickerMatrix().set(stickerMatrix)
        target.setStickerAlpha(getStickerAlpha())
        target.setRemovable(isRemovable())
        return target
    }
}
