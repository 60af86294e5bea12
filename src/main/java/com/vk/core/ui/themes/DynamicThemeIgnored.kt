package com.vk.core.ui.themes

/** Marks a view that ThemeBinder leaves as it is. */
interface DynamicThemeIgnored
