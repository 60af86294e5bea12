/*
 * Shows recording time as hours, minutes and seconds with a small red dot drawn before the text.
 * Each constructor sets the dot and shows zero time, and callers then feed elapsed milliseconds
 * through setElapsedTime, which redraws only when the whole second changes.
 */
package com.vk.cameraui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.core.util.getDrawable
import com.vtosters.lite.R

/**
 * A TextView showing red dot and timer with style "00:02:47".
 */
class VideoRecordingTimerView : TextView {

    /**
     * Starts at -1 so the first setElapsedTime(0) call from a constructor is not skipped and the
     * view shows zero time.
     */
    private var lastElapsedSeconds: Long = -1

    constructor(context: Context) : super(context) {
        compoundDrawablePadding = Screen.dp(6)
        val icon = getDrawable(context, R.drawable.vkc_red_circle_8)!!
        // The compound drawable is placed using its own bounds, so the bounds are set here to give
        // a dot iconSize pixels wide and high.
        icon.setBounds(0, 0, iconSize, iconSize)
        setCompoundDrawablesRelative(icon, null, null, null)
        // Shows "00:00:00" as soon as the view is built.
        setElapsedTime(0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        compoundDrawablePadding = Screen.dp(6)
        val icon = getDrawable(context, R.drawable.vkc_red_circle_8)!!
        icon.setBounds(0, 0, iconSize, iconSize)
        setCompoundDrawablesRelative(icon, null, null, null)
        setElapsedTime(0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        compoundDrawablePadding = Screen.dp(6)
        val icon = getDrawable(context, R.drawable.vkc_red_circle_8)!!
        icon.setBounds(0, 0, iconSize, iconSize)
        setCompoundDrawablesRelative(icon, null, null, null)
        setElapsedTime(0)
    }

    @SuppressLint("SetTextI18n")
    fun setElapsedTime(elapsedMillis: Long) {
        val elapsedSeconds = elapsedMillis / 1000
        // Calls within the same second change nothing, so the text is not reset on every frame.
        if (lastElapsedSeconds == elapsedSeconds) return
        lastElapsedSeconds = elapsedSeconds
        // For example, 167000 ms gives 167 s, so hours 0, minutes 167 / 60 = 2, seconds 167 % 60 =
        // 47, and the text is "00:02:47".
        val hours = (elapsedSeconds / SECONDS_IN_HOUR).toInt()
        val minutes = (elapsedSeconds % SECONDS_IN_HOUR / SECONDS_IN_MINUTE).toInt()
        val seconds = (elapsedSeconds % SECONDS_IN_MINUTE).toInt()
        text = "${formatTimeUnit(hours)}:${formatTimeUnit(minutes)}:${formatTimeUnit(seconds)}"
    }

    /**
     * Pads 0 to 9 to two digits, and values of 10 or more print as they are, so 100 hours or more
     * show three digits.
     */
    private fun formatTimeUnit(value: Int): String {
        return when {
            value == 0 -> {
                "00"
            }
            value / 10 == 0 -> {
                "0$value"
            }
            else -> {
                "$value"
            }
        }
    }

    companion object {
        private const val SECONDS_IN_MINUTE = 60L
        private const val SECONDS_IN_HOUR = 60L * SECONDS_IN_MINUTE
        /**
         * Computed once for the class, when the companion object is first loaded.
         */
        private val iconSize = Screen.dp(6)
    }

}
