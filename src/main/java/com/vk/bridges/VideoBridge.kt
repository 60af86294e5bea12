package com.vk.bridges

import android.app.Activity
import com.vk.dto.common.VideoFile

/**
 * What the video code asks of the app; the app sets its bridge at start.
 */
interface VideoBridge {

    fun canShowRestricted(video: VideoFile): Boolean

    fun openVideo(activity: Activity, video: VideoFile, ref: String)

    companion object {
        // Must be set before instance() is first called. Reading it unset throws.
        lateinit var videoBridge: VideoBridge

        @JvmStatic
        fun instance(): VideoBridge = videoBridge
    }
}
