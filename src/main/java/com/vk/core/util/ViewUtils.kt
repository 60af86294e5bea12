/*
 * Posts dialog show and dismiss calls to the main thread through ThreadUtils, ignoring null
 * dialogs, and reads the action bar height from the context's theme.
 */
package com.vk.core.util

import android.app.Dialog
import android.content.Context
import android.util.TypedValue

object ViewUtils {
    fun hideDialog(dialog: Dialog?) {
        if (dialog == null) {
            return
        }
        ThreadUtils.postToMainThread(Runnable { dialog.dismiss() })
    }

    fun showDialog(dialog: Dialog?) {
        if (dialog == null) {
            return
        }
        ThreadUtils.postToMainThread(Runnable { dialog.show() })
    }

    fun getActionBarHeight(ctx: Context): Int {
        var actionBarHeight = 0
        val typedValue = TypedValue()
        // If the theme does not resolve actionBarSize, the height stays 0.
        if (ctx.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                typedValue.data,
                ctx.resources.displayMetrics
            )
        }
        return actionBarHeight
    }
}
