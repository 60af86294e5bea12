package com.vk.dto.common

import app.core.data.fave.Favable

/**
 * A video attached to an entry; faved when its video is.
 */
class VideoAttachment(val videoFile: VideoFile) : Favable {

    override var isFaved: Boolean
        get() = videoFile.isFaved
        set(value) {
            videoFile.isFaved = value
        }

    override fun equals(other: Any?): Boolean = other is VideoAttachment && other.videoFile == videoFile

    override fun hashCode(): Int = videoFile.hashCode()
}
