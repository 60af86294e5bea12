package com.vk.core.util

import android.app.Dialog
import android.content.Context
import android.util.TypedValue

object ViewUtils1 {
    fun hideDialog(v: Dialog?) {
        if (v == null) {
            return
        }
        // Always posted, even from the main thread, so dismiss happens after the current message
        // finishes.
        ThreadUtils.postToMainThread(Runnable { v.dismiss() })
    }

    fun showDialog(v: Dialog?) {
        if (v == null) {
            return
        }
        ThreadUtils.postToMainThread(Runnable { v.show() })
    }

    fun getActionBarHeight(ctx: Context): Int {
        var actionBarHeight = 0
        val tv = TypedValue()
        val resolveAttribute = ctx.theme.resolveAttribute(
            android.R.attr.actionBarSize,
            tv, true
        )
        // If the theme lacks actionBarSize the height stays 0.
        if (resolveAttribute) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                tv.data,
                ctx.resources.displayMetrics
            )
        }
        return actionBarHeight
    }
}
