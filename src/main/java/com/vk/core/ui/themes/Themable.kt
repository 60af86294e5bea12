package com.vk.core.ui.themes

/** Something that re-reads its colours when the theme changes. */
interface Themable {
    /**
     * VKThemeHelper calls this on each open activity first, then recolours the activity's views.
     */
    fun applyTheme()
}
