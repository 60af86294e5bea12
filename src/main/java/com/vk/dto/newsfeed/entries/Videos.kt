package com.vk.dto.newsfeed.entries

import com.vk.dto.common.VideoAttachment

/**
 * A video entry.
 */
class Videos(val videoAttachment: VideoAttachment?) : NewsEntry()
