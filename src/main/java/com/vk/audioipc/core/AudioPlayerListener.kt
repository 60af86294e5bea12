/*
 * Callbacks for AudioPlayer events, each passing the player that raised it, and for track events
 * also the list position and the track. Every method has an empty default body, so a listener
 * overrides only the events it needs, and an event added here does not break existing listeners.
 * Listeners are registered through AudioPlayer.addListener; AudioPlayerClient keeps them in a
 * CopyOnWriteArraySet that it also hands to its notify manager.
 */
package com.vk.audioipc.core

import com.vk.dto.music.MusicTrack
import com.vk.music.player.AdvertisementInfo
import com.vk.music.player.LoopMode
import com.vk.music.player.PlayerMode

interface AudioPlayerListener {
    fun onSpeedChanged(player: AudioPlayer, speed: Float) {}
    fun onAdvertisementPlayProgressChanged(player: AudioPlayer, advertisementInfo: AdvertisementInfo, playProgress: Float) {}
    fun onLikeGet(player: AudioPlayer, uid: Int, positionMs: Long) {}
    fun onTrackComplete(player: AudioPlayer, position: Int, track: MusicTrack) {}
    fun onTrackPlayProgressChanged(player: AudioPlayer, position: Int, track: MusicTrack, playbackPosition: Float) {}
    fun onTrackBufferingProgressChanged(player: AudioPlayer, position: Int, track: MusicTrack, bufferingPosition: Float, startBufferingPosition: Float) {}
    fun onTrackChange(player: AudioPlayer, position: Int, track: MusicTrack, byUser: Boolean) {}
    fun onBackgroundTimePlayedMs(player: AudioPlayer, timePlayedInBackgroundMs: Long) {}
    fun onAdvertisementPause(player: AudioPlayer, advertisementInfo: AdvertisementInfo) {}
    fun onRepeatStateChanged(player: AudioPlayer, state: LoopMode) {}
    fun onPlayerModeChanged(player: AudioPlayer, mode: PlayerMode) {}
    fun onError(player: AudioPlayer, th: Throwable) {}
    fun onTrackListChanged(player: AudioPlayer, trackList: List<MusicTrack>) {}
    fun onShuffleStateChange(player: AudioPlayer, isShuffled: Boolean) {}
    fun onAdvertisementComplete(player: AudioPlayer) {}
    fun onVolumeChanged(player: AudioPlayer, volume: Float) {}
    fun onTrackPause(player: AudioPlayer, position: Int, track: MusicTrack) {}
    fun onAdvertisementPlay(player: AudioPlayer, advertisementInfo: AdvertisementInfo) {}
    fun onBackgroundTimeOver(player: AudioPlayer) {}
    fun onTrackPlay(player: AudioPlayer, position: Int, track: MusicTrack) {}
    fun onPlayerStopped(player: AudioPlayer) {}
    fun onTrackListComplete(player: AudioPlayer) {}
}
