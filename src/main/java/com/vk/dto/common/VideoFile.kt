package com.vk.dto.common

/**
 * A video; one video is the same video whatever its state.
 */
class VideoFile(val ownerId: Int, val videoId: Int, val title: String, var isFaved: Boolean) {

    override fun equals(other: Any?): Boolean = other is VideoFile && other.ownerId == ownerId && other.videoId == videoId

    override fun hashCode(): Int = 31 * ownerId + videoId
}
