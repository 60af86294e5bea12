package com.vk.stories.clickable.models.post

import android.graphics.drawable.Drawable
import com.vk.dto.common.Image

/** The post that a story post sticker shows: its author, date, text with its ending, and image or icon. */
class StoryPostStickerInfo(
    val ownerId: Int,
    val postId: Int,
    val authorName: String,
    val authorPhoto: String?,
    val date: String,
    val text: String?,
    val textEnding: CharSequence?,
    val nameDrawable: Drawable? = null,
    val image: Image? = null,
    val imageUrl: String? = null,
    val icon: Drawable? = null
)
