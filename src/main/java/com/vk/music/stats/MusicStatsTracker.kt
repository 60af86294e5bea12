package com.vk.music.stats

/**
 * Tells the music statistics whether playback happens while the app is in background.
 */
class MusicStatsTracker {

    var isAppInBackground = false
        private set

    /**
     * Same as assigning the property, whose setter is private.
     */
    fun setAppInBackground(inBackground: Boolean) {
        isAppInBackground = inBackground
    }
}
