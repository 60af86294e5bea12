package com.vk.dto.common

/**
 * A video: its duration in seconds, preview image, link, and whether its content is restricted.
 */
class VideoFile(
    val duration: Int,
    val image: Image,
    val link: String,
    val contentRestricted: Boolean = false
)
