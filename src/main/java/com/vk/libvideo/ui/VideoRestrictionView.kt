package com.vk.libvideo.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Covers a video whose content is restricted.
 */
class VideoRestrictionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    companion object {
        /**
         * The plain rounded shape shown in place of a restricted video's preview.
         */
        @JvmStatic
        fun createPlaceholder(context: Context, cornerRadius: Int): Drawable {
            // A new drawable on each call, so one caller can change its bounds without touching
            // another's; cornerRadius is taken in pixels.
            return GradientDrawable().apply {
                setColor(Color.DKGRAY)
                this.cornerRadius = cornerRadius.toFloat()
            }
        }
    }
}
