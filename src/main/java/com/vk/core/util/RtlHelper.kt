package com.vk.core.util

import android.text.TextUtils
import android.view.View
import java.util.Locale

object RtlHelper {
    /** Whether the current locale writes left to right. */
    @JvmStatic
    fun isLtr(): Boolean = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR
}
