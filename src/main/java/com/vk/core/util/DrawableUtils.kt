/*
 * Builds tinted copies of drawables, and swaps one relative compound drawable of a TextView while
 * keeping the other three.
 */
package com.vk.core.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

object DrawableUtils {

    /** A copy of the drawable tinted with the colour. */
    @JvmStatic
    fun getTintedDrawable(context: Context, @DrawableRes drawable: Int, @ColorRes color: Int): Drawable =
        DrawableCompat.wrap(ContextCompat.getDrawable(context, drawable)!!.mutate()).apply {
            // The mutate above keeps this tint from reaching other users of the drawable's shared
            // state; a missing resource throws at the !!.
            DrawableCompat.setTint(this, ContextCompat.getColor(context, color))
        }

    @JvmStatic
    fun setDrawableStart(view: TextView, drawable: Drawable?) {
        // The array is ordered start, top, end, bottom; the slots not being replaced are passed
        // back unchanged.
        val drawables = view.compoundDrawablesRelative
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3])
    }

    @JvmStatic
    fun setDrawableEnd(view: TextView, drawable: Drawable?) {
        val drawables = view.compoundDrawablesRelative
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3])
    }
}
