package com.vk.extensions

import android.view.View
import androidx.core.view.doOnLayout

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    // GONE, not INVISIBLE, so the view takes no space in layout.
    visibility = View.GONE
}

fun View.setOnClick(block: (View) -> Unit) {
    setOnClickListener { block(it) }
}

/**
 * Same as setOnClick.
 */
fun View.onClick(block: (View) -> Unit) = setOnClick(block)

/** Runs [block] once the view is laid out: at once if it already is, else after its next layout. */
fun View.afterLayout(block: () -> Unit) {
    doOnLayout { block() }
}
