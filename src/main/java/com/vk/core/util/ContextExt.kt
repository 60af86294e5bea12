package com.vk.core.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
import androidx.core.content.ContextCompat

/** The activity this context is or wraps, or null. */
fun Context.toActivity(): Activity? {
    var context: Context? = this
    // Unwraps until an Activity; a base context that is no wrapper ends the search with null.
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

/**
 * Rounded to whole pixels; a non-zero size gives at least 1.
 */
fun Context.dimenPx(@DimenRes res: Int): Int = resources.getDimensionPixelSize(res)

fun Context.color(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

/** The colour that the theme gives [attr]; 0 when the theme lacks it. */
fun Context.resolveThemeColor(@AttrRes attr: Int): Int {
    val value = TypedValue()
    // 0 is also transparent, so a missing attribute can't be told from a transparent colour.
    if (!theme.resolveAttribute(attr, value, true)) return 0
    // A literal colour in the theme; otherwise the attribute names a colour resource, loaded by
    // its id.
    return if (value.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
        value.data
    } else {
        ContextCompat.getColor(this, value.resourceId)
    }
}

/** The plural for [count], with the count as its format argument. */
fun Context.getPlural(@PluralsRes res: Int, count: Int): String = resources.getQuantityString(res, count, count)

fun getDrawable(context: Context, @DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(context, res)
