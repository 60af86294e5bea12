/*
 * Lays out a snackbar's message and action button in one horizontal row, and switches to a
 * vertical, stacked arrangement when the content does not fit. onMeasure measures the row inline
 * first. If the message needs more than two lines, or the action is wider than 172dp,
 * setStacked(true) rewrites the orientation, gravity, message layout params and paddings, and the
 * view is measured again. setCompact sets the outer horizontal margin on its own.
 */
package com.vk.core.dialogs.snackbar

import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.R
import com.vk.core.extensions.resetHorizontalMargin
import com.vk.core.extensions.setHorizontalMargin
import com.vk.core.util.Screen

internal class VkSnackbarContentLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val messageView: TextView
    private val actionView: TextView

    init {
        inflate(context, R.layout.vk_snackbar_content, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        messageView = findViewById(R.id.tv_message)
        actionView = findViewById(R.id.btn_action)
    }

    /**
     * The stacked state is not stored separately; it is read back from the orientation that
     * setStacked writes.
     */
    private val isStacked: Boolean
        get() = orientation == VERTICAL

    private fun setStacked(stacked: Boolean) {
        orientation = if (stacked) VERTICAL else HORIZONTAL
        gravity = if (stacked) {
            Gravity.START
        } else {
            Gravity.CENTER_VERTICAL or Gravity.START
        }

        val hasAction = actionView.visibility == View.VISIBLE
        if (stacked) {   // vertical mode
            // Message takes the full width
            val lp = messageView.layoutParams
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            messageView.layoutParams = lp

            // The action's horizontal margin is the negative of sideMargin, the same value applied
            // as end padding to the container below.
            actionView.setHorizontalMargin(-sideMargin)

            // Set padding
            val bottomPadding = if (!hasAction) {
                verticalPadding
            } else {
                messageView.setPaddingRelative(0, 0, 0, tinyPadding)
                smallPadding
            }
            setPaddingRelative(0, verticalPadding, sideMargin, bottomPadding)
        } else if (!hasAction) {
            resetHorizontalMargin(sideMargin)
        }
    }

    fun setCompact(isCompact: Boolean) {
        setHorizontalMargin(
            if (isCompact) compactPadding else sideMargin
        )
    }

    /**
     * The second super.onMeasure is needed because the first pass measured the children under the
     * horizontal params. Without it, the stacked sizes would not be reported in this pass.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!isStacked) {
            // Does everything fit inline?
            val messageLayout: Layout = messageView.layout
            // Example: an action measured at 180dp exceeds maxInlineWidth (172dp), so even a
            // one-line message is stacked. Once stacked, the check is skipped on later measures.
            if (messageLayout.lineCount > 2 || actionView.measuredWidth > maxInlineWidth) {
                // No, let's re-measure
                setStacked(true)
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    /**
     * These dimensions are converted from dp once through Screen.dp, when the companion is
     * initialized, and are shared by all instances.
     */
    companion object {
        private val sideMargin = Screen.dp(16)
        private val verticalPadding = Screen.dp(13)
        private val compactPadding = Screen.dp(12)
        private val smallPadding = Screen.dp(6)
        private val tinyPadding = Screen.dp(2)
        private val maxInlineWidth = Screen.dp(172)
    }
}
