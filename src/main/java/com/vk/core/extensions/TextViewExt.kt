package com.vk.core.extensions

import android.util.TypedValue
import android.widget.TextView

object TextViewExt {
    @JvmStatic
    fun setTextSizeSp(textView: TextView, size: Float) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }
}
