/*
 * Helpers that change a view's margins or top padding in place, keeping the other sides as they
 * are.
 */
package com.vk.core.extensions

import android.view.View
import android.view.ViewGroup

fun View.setHorizontalMargin(margin: Int) {
    // Views whose layout params carry no margins are left as they are. Assigning the params back
    // makes the view lay out again.
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    lp.marginStart = margin
    lp.marginEnd = margin
    layoutParams = lp
}

/** Puts the start and end margins back to [margin]. */
fun View.resetHorizontalMargin(margin: Int) = setHorizontalMargin(margin)

fun View.setMarginTop(margin: Int) {
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    lp.topMargin = margin
    layoutParams = lp
}

/**
 * Relative padding keeps start and end correct in right-to-left layouts.
 */
fun View.setTopPadding(padding: Int) {
    setPaddingRelative(paddingStart, padding, paddingEnd, paddingBottom)
}
