/*
 * Draws the children through a mask drawable, combined using a Porter-Duff mode. The mask is
 * rendered once into a bitmap the size of the view and cached. setMask or a size change drops that
 * cache, so the next dispatchDraw renders it again.
 */
package com.vk.core.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.widget.FrameLayout

/**
 * A frame whose children are drawn through a mask drawable, combined with the Porter-Duff mode
 * chosen by its index in the alphabetical list of modes (5 is DST_IN: children show where the
 * mask is opaque).
 */
class MaskableFrameLayout(context: Context) : FrameLayout(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mask: Drawable? = null
    private var maskBitmap: Bitmap? = null

    init {
        // Clears the flag that lets the framework skip this view's own drawing.
        setWillNotDraw(false)
    }

    fun setPorterMode(mode: Int) {
        // The index picks from the name-sorted MODES list, so an index outside it throws
        // IndexOutOfBoundsException.
        paint.xfermode = PorterDuffXfermode(MODES[mode])
        invalidate()
    }

    fun setMask(drawable: Drawable?) {
        mask = drawable
        // Drops the cached bitmap so that the next draw renders the new mask.
        maskBitmap = null
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The cached bitmap has the old width and height, so it must be made again.
        maskBitmap = null
    }

    override fun dispatchDraw(canvas: Canvas) {
        val maskDrawable = mask
        // Without a mask the children draw normally; a zero width or height would make
        // createBitmap throw.
        if (maskDrawable == null || width == 0 || height == 0) {
            super.dispatchDraw(canvas)
            return
        }
        val bitmap = maskBitmap ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            maskDrawable.setBounds(0, 0, width, height)
            maskDrawable.draw(Canvas(it))
            maskBitmap = it
        }
        // Draws into an offscreen layer so that the mode combines the mask only with the children,
        // not with what lies under this view.
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)
        // The mask is drawn after the children, so the children are the destination and the mask
        // is the source of the mode.
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        canvas.restoreToCount(layer)
    }

    companion object {
        private val MODES = PorterDuff.Mode.values().sortedBy { it.name }
    }
}
