package com.vk.core.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object BitmapUtils {
    /** The view as it is drawn now, at its laid-out size. */
    @JvmStatic
    fun viewToBitmap(view: View): Bitmap {
        // createBitmap rejects a width or height of 0, so a view not laid out yet throws.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
