package com.vk.libvideo.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * Shows a video's duration.
 */
class DurationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs)
