package com.vk.core.ui.themes

/** The keys under which ThemeBinder keeps a view's theme values. */
enum class ThemeKeyAttributes(val key: Int) {
    /**
     * Keys must stay distinct, since fromKey returns the first match.
     */
    BACKGROUND(1),
    BACKGROUND_RES(2),
    BACKGROUND_TINT(3),
    BACKGROUND_DRAWABLE(4),
    TEXT_COLOR(5),
    TITLE_COLOR(6),
    IMAGE_DRAWABLE(7),
    IMAGE_TINT(8),
    IMAGE_COLOR_FILTER(9),
    IMAGE_COLOR_FILTER_MODE(10),
    CONTENT_SCRIM(11);

    companion object {
        /**
         * Null for a key no entry holds.
         */
        fun fromKey(key: Int): ThemeKeyAttributes? = values().firstOrNull { it.key == key }
    }
}
