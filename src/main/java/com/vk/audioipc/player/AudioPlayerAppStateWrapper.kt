/*
 * Wraps an AudioPlayer and reacts to the app moving between foreground and background as reported
 * by AppStateProvider. The init block registers this wrapper as a listener. Going to the
 * background marks stats as background and asks the stopper to pause. Resuming reverses both and
 * refreshes the player state. Each of these runs only when the user is authorized and the music
 * audio service feature is enabled.
 */
package com.vk.audioipc.player

import android.os.Handler
import android.os.Looper

import com.vk.audioipc.core.AppStateProvider
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.AudioPlayerWrapper
import com.vk.audioipc.core.MusicBackgroundStopper
import com.vk.bridges.AuthBridge
import com.vk.music.logger.MusicLogger
import com.vk.music.stats.MusicStatsTracker
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features

class AudioPlayerAppStateWrapper(
    private val backgroundStopper: MusicBackgroundStopper,
    private val appStateProvider: AppStateProvider,
    private val statsTracker: MusicStatsTracker,
    player: AudioPlayer
) : AudioPlayerWrapper(player), AppStateProvider.Listener {

    private val mainHandler: Handler

    init {
        appStateProvider.addListener(this)
        // A Handler bound to the main looper makes the delayed resume run on the main thread,
        // whichever thread delivers onAppLaunched.
        mainHandler = Handler(Looper.getMainLooper())
    }

    private fun pauseMusicIfNeeded() {
        MusicLogger.d("pauseMusicIfNeeded")
        backgroundStopper.pauseIfNeeded()
    }

    private fun resumeMusicIfNeeded() {
        MusicLogger.d("resumeMusicIfNeeded")
        backgroundStopper.resumeIfNeeded()
    }

    override fun onAppResumed() {
        if (AuthBridge.authBridge.isAuthorized() && FeatureManager.isEnabled(Features.Type.FEATURE_MUSIC_AUDIO_SERVICE)) {
            MusicLogger.d("onAppResumed")
            statsTracker.setAppInBackground(false)
            resumeMusicIfNeeded()
            // The refresh comes after resumeIfNeeded, so it sees any resume the stopper just made.
            getPlayer().refreshState()
        }
    }

    override fun onAppBackground() {
        if (AuthBridge.authBridge.isAuthorized() && FeatureManager.isEnabled(Features.Type.FEATURE_MUSIC_AUDIO_SERVICE)) {
            MusicLogger.d("onAppBackground")
            statsTracker.setAppInBackground(true)
            pauseMusicIfNeeded()
        }
    }

    override fun onAppLaunched() {
            MusicLogger.d("onAppLaunched")
            // Launch itself is not gated; the auth and feature checks happen inside onAppResumed
            // when it runs 500 ms later.
            mainHandler.postDelayed({ onAppResumed() }, 500L)
    }
}
