/*
 * Keeps the last screen and a timestamp in the ui_tracking_pref preferences so they can be read
 * later. Both getters remove their key after reading, so a second read finds the value gone.
 */
package com.vk.core.ui.tracking.internal

import com.vk.core.preference.Preference
import com.vk.core.ui.v.UiTrackingScreen
import com.vk.core.ui.tracking.UiTrackingScreenParser
import com.vk.stat.time.DefaultTimeProvider
import com.vk.stat.scheme.SchemeStat.EventScreen
import com.vk.stat.scheme.SchemeStatEx

internal object UiTrackingStorage {

    private const val PREFERENCES = "ui_tracking_pref"
    private const val LAST_SCREEN_KEY = "last_activity_screen"
    private const val LAST_TIME_KEY = "last_activity_timestamp"


    fun saveLastScreen(current: UiTrackingScreen) {
        Preference.putLong(PREFERENCES, LAST_TIME_KEY, DefaultTimeProvider().currentTime())
        // Stored upper-cased; getLastScreen first tries EventScreen.valueOf on it, and valueOf
        // only accepts an exact name match.
        val value = SchemeStatEx.screenName(current.eventScreen())
        Preference.putString(PREFERENCES, LAST_SCREEN_KEY, value.uppercase())
    }

    fun getLastActivityTimestamp(): Long {
        return Preference.getLong(PREFERENCES, LAST_TIME_KEY).also { Preference.remove(PREFERENCES, LAST_TIME_KEY) }
    }

    fun getLastScreen(): UiTrackingScreen {
        val value = Preference.getString(PREFERENCES, LAST_SCREEN_KEY)
        try {
            // Not a known EventScreen name: fall back to parsing the stored value
            return try {
                UiTrackingScreen(EventScreen.valueOf(value))
            } catch (ex: Throwable) {
                UiTrackingScreenParser.parse(value)
            }
        } finally {
            // Runs even when parsing throws, so a bad value is not kept for the next read.
            Preference.remove(PREFERENCES, LAST_SCREEN_KEY)
        }
    }
}
