/*
 * Tints the given drawable in place with an SRC_IN colour filter, which keeps each pixel's alpha
 * and replaces its colour.
 */
package com.vk.core.extensions

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

object DrawableExt {
    @JvmStatic
    fun tint(drawable: Drawable, color: Int) {
        drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
