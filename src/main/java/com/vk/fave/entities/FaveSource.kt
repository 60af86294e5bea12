package com.vk.fave.entities

/**
 * Where the favourites list was opened from.
 */
enum class FaveSource(val id: String) {
    MENU("menu"),
    PROFILE("profile");

    companion object {
        /**
         * Null for an unknown id. Matching is exact and case-sensitive.
         */
        fun parse(id: String): FaveSource? = values().firstOrNull { it.id == id }
    }
}
