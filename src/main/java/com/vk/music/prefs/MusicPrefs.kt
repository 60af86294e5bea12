package com.vk.music.prefs

import android.content.Context
import com.vk.core.util.AppContextHolder

/**
 * Music settings of the device.
 */
class MusicPrefs private constructor() {

    /**
     * Opened on first use, not when the singleton is built.
     */
    private val prefs by lazy { AppContextHolder.context.getSharedPreferences("music_prefs", Context.MODE_PRIVATE) }

    /** Whether playback was paused because the network was lost. */
    fun isPausedByNetwork(): Boolean = prefs.getBoolean("paused_by_network", false)

    fun setPausedByNetwork(paused: Boolean) {
        // apply writes to disk in the background; a read right after already sees the new value.
        prefs.edit().putBoolean("paused_by_network", paused).apply()
    }

    companion object {
        private val instance = MusicPrefs()

        @JvmStatic
        fun getInstance() = instance
    }
}
