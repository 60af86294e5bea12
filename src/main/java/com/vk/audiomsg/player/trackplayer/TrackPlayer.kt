package com.vk.audiomsg.player.trackplayer

import android.net.Uri
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.SpeakerType

/**
 * Plays one track: loads its file, then plays it; calls and events on the main thread.
 */
interface TrackPlayer {
    /**
     * A null listener stops the events; OggTrackPlayer also drops its listener on release.
     */
    fun setListener(listener: Listener?)
    fun play(track: AudioMsgTrack)
    fun pause()
    fun resume()
    fun seekTo(positionMs: Long)
    fun setVolume(volume: Float)
    fun setSpeed(speed: Float)
    fun setSpeakerType(type: SpeakerType)
    /**
     * Milliseconds from the start of the track.
     */
    fun positionMs(): Long
    fun release()

    interface Listener {
        fun onLoadStarted(uri: Uri)
        fun onLoaded(uri: Uri)
        fun onError(uri: Uri, error: Throwable)
        fun onProgress(positionMs: Long)
        fun onCompleted()
    }
}
