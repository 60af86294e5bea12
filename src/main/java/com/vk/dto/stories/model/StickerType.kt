package com.vk.dto.stories.model

/** What a story sticker shows. */
enum class StickerType {
    /**
     * The only value, so a when over this enum needs just this branch.
     */
    POST
}
