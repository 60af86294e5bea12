/*
 * Turns audio player events into calls on AudioPlayerListener callbacks, so a caller reporting an
 * event supplies only the event data. Each notify method wraps one listener callback in a lambda
 * and passes it to notifyListeners from ListenersNotifyManager, which receives the Handler and
 * listener set given here. The player fixed at construction is added as the first argument of
 * every callback, so listeners can tell which AudioPlayer the event came from. This class adds no
 * state beyond that player reference.
 */
package com.vk.audioipc.communication.notifier

import android.os.Handler
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.AudioPlayerListener
import com.vk.audioipc.core.ListenersNotifyManager
import com.vk.dto.music.MusicTrack
import com.vk.music.player.AdvertisementInfo
import com.vk.music.player.LoopMode
import com.vk.music.player.PlayerMode

/**
 * The player is the only field this class declares; handler and listeners are constructor
 * parameters passed straight to the base class and not stored here.
 */
class AudioPlayerListenersNotifyManager(handler: Handler, private val player: AudioPlayer, listeners: Set<AudioPlayerListener>): ListenersNotifyManager<AudioPlayerListener>(handler, listeners) {
    fun notifyOnSpeedChanged(speed: Float) {
        notifyListeners { it.onSpeedChanged(player, speed) }
    }

    /**
     * The parameter order differs from the callback's: playProgress comes first here but is passed
     * last, after advertisementInfo, so call sites must follow this method's order, not the
     * listener's.
     */
    fun notifyOnAdvertisementPlayProgressChanged(playProgress: Float, advertisementInfo: AdvertisementInfo) {
        notifyListeners { it.onAdvertisementPlayProgressChanged(player, advertisementInfo, playProgress) }
    }

    fun notifyOnLikeGet(uid: Int, positionMs: Long) {
        notifyListeners { it.onLikeGet(player, uid, positionMs) }
    }

    fun notifyOnTrackComplete(position: Int, track: MusicTrack) {
        notifyListeners { it.onTrackComplete(player, position, track) }
    }

    fun notifyOnTrackPlayProgressChanged(position: Int, track: MusicTrack, playbackPosition: Float) {
        notifyListeners { it.onTrackPlayProgressChanged(player, position, track, playbackPosition) }
    }

    /**
     * Both float positions are passed on unchanged and in the same order; no clamping or check
     * between bufferingPosition and startBufferingPosition happens here.
     */
    fun notifyOnTrackBufferingProgressChanged(position: Int, track: MusicTrack, bufferingPosition: Float, startBufferingPosition: Float) {
        notifyListeners { it.onTrackBufferingProgressChanged(player, position, track, bufferingPosition, startBufferingPosition) }
    }

    fun notifyOnTrackChange(position: Int, track: MusicTrack, byUser: Boolean) {
        notifyListeners { it.onTrackChange(player, position, track, byUser) }
    }

    fun notifyOnBackgroundTimePlayedMs(timePlayedInBackgroundMs: Long) {
        notifyListeners { it.onBackgroundTimePlayedMs(player, timePlayedInBackgroundMs) }
    }

    fun notifyOnAdvertisementPause(advertisementInfo: AdvertisementInfo) {
        notifyListeners { it.onAdvertisementPause(player, advertisementInfo) }
    }

    fun notifyOnRepeatStateChanged(state: LoopMode) {
        notifyListeners { it.onRepeatStateChanged(player, state) }
    }

    fun notifyOnPlayerModeChanged(mode: PlayerMode) {
        notifyListeners { it.onPlayerModeChanged(player, mode) }
    }

    /**
     * The throwable is only relayed to listeners; nothing here rethrows or logs it.
     */
    fun notifyOnError(th: Throwable) {
        notifyListeners { it.onError(player, th) }
    }

    fun notifyOnTrackListChanged(trackList: List<MusicTrack>) {
        notifyListeners { it.onTrackListChanged(player, trackList) }
    }

    fun notifyOnShuffleStateChange(isShuffled: Boolean) {
        notifyListeners { it.onShuffleStateChange(player, isShuffled) }
    }

    fun notifyOnAdvertisementComplete() {
        notifyListeners { it.onAdvertisementComplete(player) }
    }

    fun notifyOnVolumeChanged(volume: Float) {
        notifyListeners { it.onVolumeChanged(player, volume) }
    }

    fun notifyOnTrackPause(position: Int, track: MusicTrack) {
        notifyListeners { it.onTrackPause(player, position, track) }
    }

    fun notifyOnAdvertisementPlay(advertisementInfo: AdvertisementInfo) {
        notifyListeners { it.onAdvertisementPlay(player, advertisementInfo) }
    }

    fun notifyOnBackgroundTimeOver() {
        notifyListeners { it.onBackgroundTimeOver(player) }
    }

    fun notifyOnTrackPlay(position: Int, track: MusicTrack) {
        notifyListeners { it.onTrackPlay(player, position, track) }
    }

    fun notifyOnPlayerStopped() {
        notifyListeners { it.onPlayerStopped(player) }
    }

    /**
     * No event data is sent; listeners get only the player, as with notifyOnPlayerStopped and
     * notifyOnAdvertisementComplete.
     */
    fun notifyOnTrackListComplete() {
        notifyListeners { it.onTrackListComplete(player) }
    }
}
