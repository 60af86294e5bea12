package com.vk.dto.common

import app.core.data.fave.Favable

/**
 * A video attached to an entry; faved when its video is.
 */
class VideoAttachment(val videoFile: VideoFile) : Favable {

    /**
     * Kept on the VideoFile, so attachments sharing one file see the same flag.
     */
    override var isFaved: Boolean
        get() = videoFile.isFaved
        set(value) {
            videoFile.isFaved = value
        }

    /** One video is the same video whatever its state. */
    override fun equals(other: Any?): Boolean =
        other is VideoAttachment && other.videoFile.ownerId == videoFile.ownerId && other.videoFile.videoId == videoFile.videoId

    /**
     * Uses only owner and video id, matching equals.
     */
    override fun hashCode(): Int = 31 * videoFile.ownerId + videoFile.videoId
}
