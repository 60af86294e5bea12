package com.vtosters.lite

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.bridges.VideoBridge
import com.vk.dto.common.VideoFile

/**
 * The app's video bridge: restricted videos are shown when the user's setting allows it, and a
 * video opens at its link in whatever app views it.
 */
class AppVideoBridge(private val context: Context) : VideoBridge {

    override fun canShowRestricted(video: VideoFile): Boolean {
        // The video is not consulted; one stored setting decides for every video, and it is off
        // until set.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_SHOW_RESTRICTED, false)
    }

    override fun openVideo(activity: Activity, video: VideoFile, ref: String) {
        // startActivity throws ActivityNotFoundException when no app can view the link.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(video.link)))
    }

    companion object {
        const val PREFS = "video"
        const val KEY_SHOW_RESTRICTED = "show_restricted"
    }
}
