package com.vk.toggle

object Features {
    enum class Type {
        FEATURE_STORY_CADRE
    }
}
