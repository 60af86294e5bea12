package com.vk.libvideo

import android.content.Context
import com.vk.dto.common.VideoFile

object VideoUtils {

    /**
     * The video's duration as m:ss, or h:mm:ss from one hour on.
     */
    @JvmStatic
    fun formatDuration(context: Context, video: VideoFile): String {
        // 3725 seconds gives 1:02:05; 125 seconds gives 2:05.
        val hours = video.duration / 3600
        val minutes = video.duration % 3600 / 60
        val seconds = video.duration % 60
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%d:%02d", minutes, seconds)
        }
    }
}
