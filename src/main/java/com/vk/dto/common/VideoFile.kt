package com.vk.dto.common

/**
 * A video: its duration in seconds, preview image, link, and whether its content is restricted; its
 * owner and id, title, and whether the user faved it.
 */
class VideoFile(
    val duration: Int,
    val image: Image,
    val link: String,
    val contentRestricted: Boolean = false,
    val ownerId: Int = 0,
    val videoId: Int = 0,
    val title: String = "",
    var isFaved: Boolean = false
)
