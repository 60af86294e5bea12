/*
 * Callbacks for AudioMsgPlayer events, each with the Source it concerns. Every method has an empty
 * default body, so a listener overrides only what it needs. The events cover playback, changes to
 * settings, loading and prefetching, and errors are reported per stage through onTrackError,
 * onPlayError and onPrefetchError.
 */
package com.vk.audiomsg.player

import android.net.Uri

/**
 * Player events, told on the main thread with the player as sender. Progress is the played part of the track (0..1).
 */
interface AudioMsgPlayerListener {
    fun onPlay(player: AudioMsgPlayer, source: Source) {}
    fun onVolumeChanged(player: AudioMsgPlayer, source: Source, volume: Float) {}
    fun onSpeedChanged(player: AudioMsgPlayer, source: Source, speed: Speed) {}
    fun onSpeakerChanged(player: AudioMsgPlayer, source: Source, type: SpeakerType) {}
    fun onTracksChanged(player: AudioMsgPlayer, source: Source, tracks: List<AudioMsgTrack>) {}
    fun onTrackStarted(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {}
    fun onProgress(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, progress: Float) {}
    fun onTrackPaused(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {}
    fun onTrackStopped(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {}
    fun onTrackFinished(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {}
    fun onTrackEnded(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {}
    fun onTrackLoading(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, uri: Uri) {}
    fun onTrackLoaded(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, uri: Uri) {}
    fun onTrackLoadFinished(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, uri: Uri) {}
    fun onTrackError(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, error: Throwable) {}
    /**
     * Unlike onTrackError, it also carries the Uri that was being played.
     */
    fun onPlayError(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, uri: Uri, error: Throwable) {}
    fun onPrefetchStarted(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, uri: Uri) {}
    fun onTrackPrefetched(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, uri: Uri) {}
    fun onPrefetchError(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, uri: Uri, error: Throwable) {}
    /**
     * Completion and cancellation of a prefetch report a collection of tracks, matching the
     * collections that prefetch and cancelPrefetch take.
     */
    fun onPrefetchCompleted(player: AudioMsgPlayer, source: Source, tracks: Collection<AudioMsgTrack>) {}
    fun onPrefetchCancelled(player: AudioMsgPlayer, source: Source, tracks: Collection<AudioMsgTrack>) {}
}
