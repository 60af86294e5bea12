package com.vk.webapp.utils

import android.webkit.WebViewClient
import androidx.webkit.WebSettingsCompat
import com.vk.core.ui.themes.VKThemeHelper

/** The app's web view client: pages are darkened under a dark theme. */
open class WebClients : WebViewClient() {

    /**
     * A light theme turns forced darkening off; any other theme turns it on.
     */
    @Suppress("DEPRECATION")
    fun darkMode(): Int =
        if (VKThemeHelper.getCurrentTheme().isLight) WebSettingsCompat.FORCE_DARK_OFF else WebSettingsCompat.FORCE_DARK_ON
}
