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
            DrawableCompat.setTint(this, ContextCompat.getColor(context, color))
        }

    @JvmStatic
    fun setDrawableStart(view: TextView, drawable: Drawable?) {
        val d = view.compoundDrawablesRelative
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, d[1], d[2], d[3])
    }

    @JvmStatic
    fun setDrawableEnd(view: TextView, drawable: Drawable?) {
        val d = view.compoundDrawablesRelative
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], drawable, d[3])
    }
}
