/*
 * The wrapped drawable is mutated first, so the filter doesn't reach others loaded from the same
 * resource. SRC_IN keeps each pixel's alpha and replaces its colour.
 */
package com.vk.core.drawable

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

/** A copy of a drawable drawn in one colour. */
class RecoloredDrawable(drawable: Drawable, color: Int) : DrawableWrapper(drawable.mutate()) {

    init {
        setColor(color)
    }

    /**
     * Can be called again; the new filter replaces the old one.
     */
    fun setColor(color: Int) {
        colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
