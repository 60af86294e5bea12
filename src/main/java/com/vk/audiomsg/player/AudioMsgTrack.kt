package com.vk.audiomsg.player

import android.net.Uri

/**
 * A voice message: its id, the URL of its file and its duration in seconds.
 */
data class AudioMsgTrack(val id: Long, val url: String, val duration: Int) {
    /**
     * Parsed again on each call; Uri.parse does not validate url.
     */
    fun uri(): Uri = Uri.parse(url)
}
