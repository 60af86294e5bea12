/*
 * Declares playback control over a list of voice message tracks. Each command takes the Source
 * that asked for it, and MediaPlayerListener events carry that source back. The query methods
 * report the current track, settings and state without a source.
 */
package com.vk.audiomsg.player.mediaplayer

import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.Source
import com.vk.audiomsg.player.SpeakerType
import com.vk.audiomsg.player.Speed

/**
 * Plays a list of tracks. Position is the played part of the current track (0..1).
 */
interface MediaPlayer {
    fun addListener(listener: MediaPlayerListener)
    fun removeListener(listener: MediaPlayerListener)
    fun setTracks(source: Source, tracks: List<AudioMsgTrack>)
    fun play(source: Source)
    fun playTrack(source: Source, track: AudioMsgTrack)
    fun pause(source: Source)
    fun setVolume(source: Source, volume: Float)
    fun setSpeed(source: Source, speed: Speed)
    fun setSpeakerType(source: Source, type: SpeakerType)
    fun setPosition(source: Source, position: Float)
    fun release(source: Source)
    fun currentTrack(): AudioMsgTrack?
    fun currentSpeed(): Speed
    fun speakerType(): SpeakerType
    fun position(): Float
    fun tracks(): List<AudioMsgTrack>
    fun isPlaying(): Boolean
    /**
     * The default player answers isAvailable as the negation of isReleased, but the no-op player
     * answers false to both, so callers shouldn't derive one from the other.
     */
    fun isAvailable(): Boolean
    fun isPaused(): Boolean
    fun isReleased(): Boolean
    fun isLooping(): Boolean
    fun volume(): Float
}
