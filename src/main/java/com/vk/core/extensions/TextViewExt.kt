package com.vk.core.extensions

import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.widget.TextView

object TextViewExt {
    @JvmStatic
    fun setTextSizeSp(textView: TextView, size: Float) {
        // The size is in sp, so it follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }
}

/** Puts [drawable] at the end of the text, keeping the other compound drawables. */
fun TextView.setEndDrawable(drawable: Drawable?) {
    val drawables = compoundDrawablesRelative
    // The relative order is start, top, end, bottom, so index 2 is end.
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3])
}
