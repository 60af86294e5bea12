/*
 * Plain mutable holder for the last known player state. Its defaults mean that no track is chosen:
 * currentTrackIndex is -1, currentTrack is null and the list is empty.
 */
package com.vk.audioipc.core

import com.vk.dto.music.MusicTrack
import com.vk.music.player.AdvertisementInfo
import com.vk.music.player.LoopMode
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerMode

/**
 * The client's copy of the player service's state; read and written under its ThreadSafeField's lock.
 */
class PlayerState {
    var playState = PlayState.IDLE
    var playerMode = PlayerMode.AUDIO
    var trackList: List<MusicTrack> = emptyList()
    var currentTrack: MusicTrack? = null
    var currentTrackIndex = -1
    var playProgress = 0f
    var bufferingProgress = 0f
    var playPosition = 0L
    var volume = 1f
    var speed = 1f
    var shuffleState = false
    var repeatState = LoopMode.NONE
    var advertisementInfo: AdvertisementInfo? = null

    /**
     * Resets the track and playback fields to STOPPED rather than the initial IDLE; volume, speed,
     * shuffle and repeat keep their values.
     */
    fun clear() {
        playState = PlayState.STOPPED
        playerMode = PlayerMode.AUDIO
        trackList = emptyList()
        currentTrack = null
        currentTrackIndex = -1
        playProgress = 0f
        bufferingProgress = 0f
        playPosition = 0L
        advertisementInfo = null
    }
}
