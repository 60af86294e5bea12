/*
 * Sets a toolbar's background to a theme colour resolved from the toolbar's own context, either
 * the header colour or the alternate header colour.
 */
package com.vk.extensions.toolbar

import androidx.appcompat.widget.Toolbar
import com.vk.core.util.resolveThemeColor
import resources.design.palette.ThemeColors

object ToolbarExt {
    @JvmStatic
    fun applyHeaderBackground(toolbar: Toolbar) {
        toolbar.setBackgroundColor(toolbar.context.resolveThemeColor(ThemeColors.header_background))
    }

    @JvmStatic
    fun applyAlternateHeaderBackground(toolbar: Toolbar) {
        toolbar.setBackgroundColor(toolbar.context.resolveThemeColor(ThemeColors.header_alternate_background))
    }
}
