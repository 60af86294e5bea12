/*
 * Provides a MediaPlayer that ignores every command and tells no event, answering its queries with
 * fixed values.
 */
package com.vk.audiomsg.player.mediaplayer.noop

import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.Source
import com.vk.audiomsg.player.SpeakerType
import com.vk.audiomsg.player.Speed
import com.vk.audiomsg.player.mediaplayer.MediaPlayer
import com.vk.audiomsg.player.mediaplayer.MediaPlayerListener

/**
 * The player's place holder until the real one is built: plays nothing.
 */
class NoOpMediaPlayer : MediaPlayer {
    /**
     * Listeners are not kept, so no event ever reaches them.
     */
    override fun addListener(listener: MediaPlayerListener) {}
    override fun removeListener(listener: MediaPlayerListener) {}
    override fun setTracks(source: Source, tracks: List<AudioMsgTrack>) {}
    override fun play(source: Source) {}
    override fun playTrack(source: Source, track: AudioMsgTrack) {}
    override fun pause(source: Source) {}
    override fun setVolume(source: Source, volume: Float) {}
    override fun setSpeed(source: Source, speed: Speed) {}
    override fun setSpeakerType(source: Source, type: SpeakerType) {}
    override fun setPosition(source: Source, position: Float) {}
    override fun release(source: Source) {}
    override fun currentTrack(): AudioMsgTrack? = null
    /**
     * Speed, speaker and volume match the default player's starting values.
     */
    override fun currentSpeed() = Speed.X1
    override fun speakerType() = SpeakerType.SPEAKER
    override fun position() = 0f
    override fun tracks(): List<AudioMsgTrack> = emptyList()
    override fun isPlaying() = false
    /**
     * Answers false to both isAvailable and isReleased, unlike the default player, where one is
     * the negation of the other.
     */
    override fun isAvailable() = false
    override fun isPaused() = false
    override fun isReleased() = false
    override fun isLooping() = false
    override fun volume() = 1f
}
