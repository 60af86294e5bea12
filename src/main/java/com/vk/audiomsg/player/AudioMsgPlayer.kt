/*
 * Contract for a voice message player. Nearly every command takes the Source that issues it, and
 * the listener callbacks carry a Source too. Queries such as currentTrack, tracks and isPlaying
 * take no Source. Plugins receive the player through AudioMsgPlayerPlugin.attach.
 */
package com.vk.audiomsg.player

interface AudioMsgPlayer {
    fun addListener(listener: AudioMsgPlayerListener)
    fun removeListener(listener: AudioMsgPlayerListener)
    fun setTracks(source: Source, tracks: List<AudioMsgTrack>)
    fun play(source: Source)
    fun playTrack(source: Source, track: AudioMsgTrack)
    fun pause(source: Source)
    fun togglePlayback(source: Source)
    fun clear(source: Source)
    fun reset(source: Source)
    fun setVolume(source: Source, volume: Float)
    fun setSpeed(source: Source, speed: Speed)
    fun setSpeakerType(source: Source, type: SpeakerType)
    fun prefetch(source: Source, tag: PrefetchTag, tracks: Collection<AudioMsgTrack>)
    fun cancelPrefetch(source: Source, tag: PrefetchTag, tracks: Collection<AudioMsgTrack>)
    fun stopPrefetch(source: Source)
    fun currentTrack(): AudioMsgTrack?
    fun currentSpeed(): Speed
    fun tracks(): List<AudioMsgTrack>
    fun isPlaying(): Boolean
    fun isAvailable(): Boolean
    fun isPaused(): Boolean
    fun isReleased(): Boolean
    fun isLooping(): Boolean
    fun volume(): Float
}
