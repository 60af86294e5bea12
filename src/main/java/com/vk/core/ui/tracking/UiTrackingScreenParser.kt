package com.vk.core.ui.tracking

import com.vk.core.ui.v.UiTrackingScreen
import com.vk.stat.scheme.SchemeStat.EventScreen

object UiTrackingScreenParser {

    /**
     * A screen name in any case and with surrounding blanks; anything else is NOWHERE.
     */
    fun parse(value: String?): UiTrackingScreen {
        // Null stays null and matches no name; empty and unknown names also give NOWHERE.
        val name = value?.trim()
        return UiTrackingScreen(EventScreen.values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: EventScreen.NOWHERE)
    }
}
