package com.vk.extensions

import android.view.View

fun View.setOnClick(block: (View) -> Unit) {
    setOnClickListener { block(it) }
}
