/*
 * Keeps a sticker's placement state (matrix, alpha, removable flag) alongside a fixed bitmap. Tap
 * areas are computed on each call by passing the provider the bitmap's four corners mapped through
 * the current matrix.
 */
package com.vk.attachpicker.stickers

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import com.vk.attachpicker.stickers.text.MakerOfClickableStickers
import com.vk.dto.stories.model.StickerType
import com.vk.dto.stories.model.clickable.ClickableSticker

/**
 * A sticker rendered to a bitmap; it may grow up to [maxWidth]. Its tap areas come from a provider given its corners.
 */
class ViewRenderSticker(
    val bitmap: Bitmap,
    private val maxWidth: Int,
    val type: StickerType,
    val description: String
) : ISticker, MakerOfClickableStickers {

    /**
     * getStickerMatrix returns this instance itself, so callers change the placement in place.
     */
    private val stickerMatrix = Matrix()
    private var alpha = 255
    private var removable = true
    /**
     * While this is null, getClickableStickers returns null.
     */
    private var clickableStickersProvider: ((List<PointF>) -> List<ClickableSticker>)? = null

    fun setClickableStickersProvider(provider: (List<PointF>) -> List<ClickableSticker>) {
        clickableStickersProvider = provider
    }

    override fun getClickableStickers(): List<ClickableSticker>? =
        clickableStickersProvider?.invoke(StickerUtils.fillPoints(stickerMatrix, getOriginalWidth(), getOriginalHeight()))

    override fun getOriginalWidth() = bitmap.width.toFloat()

    override fun getOriginalHeight() = bitmap.height.toFloat()

    override fun getStickerMatrix() = stickerMatrix

    /**
     * A bitmap 200 wide with maxWidth 600 can be scaled up to 3.
     */
    override fun getMaxScaleLimit() = maxWidth / getOriginalWidth()

    override fun getStickerCopy(): ISticker = copySticker(null)

    override fun getStickerCopyForRendering(sticker: ISticker?): ISticker = copySticker(sticker)

    override fun copySticker(copy: ISticker?): ISticker {
        // A new copy shares the bitmap and the provider but gets its own matrix; a target that is
        // passed in keeps its own provider and receives only the state below.
        val target = copy ?: ViewRenderSticker(bitmap, maxWidth, type, description).also {
            it.clickableStickersProvider = clickableStickersProvider
        }
        target.getStickerMatrix().set(stickerMatrix)
        target.setStickerAlpha(alpha)
        target.setRemovable(removable)
        return target
    }

    override fun setRemovable(removable: Boolean) {
        this.removable = removable
    }

    override fun isRemovable() = removable

    /**
     * The bounds ignore the matrix and always cover the whole layout.
     */
    override fun fillBounds(bounds: RectF, layoutWidth: Float, layoutHeight: Float) {
        bounds.set(0f, 0f, layoutWidth, layoutHeight)
    }

    override fun getStickerAlpha() = alpha

    override fun setStickerAlpha(alpha: Int) {
        this.alpha = alpha
    }
}
