package com.vk.dto.common

/** An attachment that the image viewer can show. */
interface AttachmentWithMedia
