package com.vk.core.ui.v

import com.vk.stat.scheme.SchemeStat.EventScreen

/**
 * A screen on the tracking path; two screens are equal when they name the same EventScreen.
 */
class UiTrackingScreen(private var screen: EventScreen) {

    fun eventScreen(): EventScreen = screen

    /**
     * Equality and hashCode follow this value, so changing a screen held in a set or as a map key
     * breaks lookups.
     */
    fun setEventScreen(screen: EventScreen) {
        this.screen = screen
    }

    override fun equals(other: Any?) = other is UiTrackingScreen && other.screen == screen

    override fun hashCode() = screen.hashCode()

    override fun toString() = "UiTrackingScreen($screen)"
}
