package com.vk.dto.photo

import com.vk.dto.common.Image

/** A photo of an owner, in its sizes. */
class Photo(val id: Int, val ownerId: Int, val image: Image)
