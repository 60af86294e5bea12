package com.vk.audioipc.core

/**
 * Pauses the player when the app goes to background and resumes what it paused on return.
 */
class MusicBackgroundStopper(private val player: AudioPlayer) {

    @Volatile
    private var pausedInBackground = false

    fun pauseIfNeeded() {
        if (player.getPlayState().isPlaying()) {
            // Set only when this class paused playback, so a pause made elsewhere is not resumed.
            pausedInBackground = true
            player.pausePlayback()
        }
    }

    fun resumeIfNeeded() {
        if (pausedInBackground) {
            pausedInBackground = false
            player.start()
        }
    }
}
