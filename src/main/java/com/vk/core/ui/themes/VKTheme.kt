/*
 * Lists the available themes, each with a numeric id, a light flag, an isVkme flag, a style
 * resource and a theme name that several entries may share.
 */
package com.vk.core.ui.themes

import resources.design.styles.ThemeStyles

enum class VKTheme(val id: Long, val isLight: Boolean, val isVkme: Boolean, val themeResId: Int, val themeName: String) {

    VKAPP_LIGHT(0, true, false, ThemeStyles.VkLightStyle, "client_light"),
    VKAPP_DARK(1, false, false, ThemeStyles.VkDarkStyle, "client_dark"),
    VKME_LIGHT(2, true, true, ThemeStyles.VkMeLightTheme, "bright_light"),
    VKME_DARK(3, false, true, ThemeStyles.VkMeDarkTheme, "space_gray"),
    VKAPP_MILK_LIGHT(4, true, false, ThemeStyles.VkMilkLightStyle, "bright_light"),
    VKAPP_MILK_DARK(5, false, false, ThemeStyles.VkMilkDarkStyle, "space_gray");

    companion object {

        /**
         * Throws when no entry has the given id.
         */
        fun findById(id: Long): VKTheme = VKTheme.values().firstOrNull { it.id == id }!!

        /**
         * Returns a list because names repeat: bright_light matches both VKME_LIGHT and
         * VKAPP_MILK_LIGHT.
         */
        fun findByName(name: String): List<VKTheme> {
            return VKTheme.values().filter { it.themeName == name }
        }
    }
}
