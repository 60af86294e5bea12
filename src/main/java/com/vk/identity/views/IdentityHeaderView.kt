/*
 * A vertical header built in code: a larger first line with the app's title and a second line with
 * a message taken from a string resource. Both are filled after construction, through setApp and
 * setMessage.
 */
package com.vk.identity.views

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.vk.core.util.Screen
import com.vk.dto.common.data.ApiApplication

/**
 * The head of the identity list: the app that asks, and a message.
 */
class IdentityHeaderView(context: Context) : LinearLayout(context) {

    private val appView = TextView(context)
    private val messageView = TextView(context)

    init {
        orientation = VERTICAL
        setPadding(Screen.dp(16), Screen.dp(16), Screen.dp(16), Screen.dp(8))
        appView.textSize = 17f
        addView(appView)
        addView(messageView)
    }

    fun setApp(app: ApiApplication) {
        appView.text = app.title
    }

    fun setMessage(@StringRes message: Int) {
        messageView.setText(message)
    }
}
