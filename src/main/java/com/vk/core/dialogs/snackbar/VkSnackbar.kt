package com.vk.core.dialogs.snackbar

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.R

/**
 * A snackbar in [parent]: the message and an optional action in a [VkSnackbarContentLayout].
 * [VkSnackbarManager.enqueue] shows it; it starts its timeout once shown and tells the manager
 * when it is gone.
 */
class VkSnackbar(
    private val parent: ViewGroup,
    message: CharSequence,
    action: CharSequence? = null,
    onAction: (() -> Unit)? = null
) : VkSnackbarManager.Showable {

    val view: View = VkSnackbarContentLayout(parent.context)

    init {
        view.findViewById<TextView>(R.id.tv_message).text = message
        val actionView = view.findViewById<TextView>(R.id.btn_action)
        actionView.text = action
        actionView.visibility = if (action == null) View.GONE else View.VISIBLE
        // The action runs first, then the snackbar is dismissed through the manager.
        actionView.setOnClickListener {
            onAction?.invoke()
            VkSnackbarManager.dismiss(this)
        }
    }

    override fun show() {
        // Added only once, so a second show just restarts the timeout.
        if (view.parent == null) parent.addView(view)
        VkSnackbarManager.restartTimeout(this)
    }

    override fun dismiss() {
        // The view is removed before the manager is told.
        parent.removeView(view)
        VkSnackbarManager.onViewDismissed(this)
    }
}
