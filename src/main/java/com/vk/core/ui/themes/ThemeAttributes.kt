package com.vk.core.ui.themes

import resources.design.palette.ThemeColors

/** The palette's colour attributes, the ones a theme switch recolours. */
object ThemeAttributes {
    /**
     * isThemeAttr is false for any attribute left out of this set.
     */
    private val palette = setOf(
        ThemeColors.text_primary,
        ThemeColors.activity_indicator_tint,
        ThemeColors.accent,
        ThemeColors.modal_card_background,
        ThemeColors.header_background,
        ThemeColors.header_alternate_background
    )

    /**
     * A set lookup, so order and duplicates above have no effect.
     */
    fun isThemeAttr(attr: Int): Boolean = attr in palette
}
