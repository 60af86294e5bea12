/*
 * Declares the events a MediaPlayer tells, each carrying the player and the Source of the action
 * that caused it; track player events carry the source that started the track.
 */
package com.vk.audiomsg.player.mediaplayer

import android.net.Uri
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.Source
import com.vk.audiomsg.player.SpeakerType
import com.vk.audiomsg.player.Speed

interface MediaPlayerListener {
    fun onPlay(player: MediaPlayer, source: Source)
    fun onVolumeChanged(player: MediaPlayer, source: Source, volume: Float)
    fun onSpeedChanged(player: MediaPlayer, source: Source, speed: Speed)
    fun onSpeakerChanged(player: MediaPlayer, source: Source, type: SpeakerType)
    fun onTracksChanged(player: MediaPlayer, source: Source, tracks: List<AudioMsgTrack>)
    fun onTrackStarted(player: MediaPlayer, source: Source, track: AudioMsgTrack)
    fun onProgress(player: MediaPlayer, source: Source, track: AudioMsgTrack, progress: Float)
    fun onTrackPaused(player: MediaPlayer, source: Source, track: AudioMsgTrack)
    fun onTrackStopped(player: MediaPlayer, source: Source, track: AudioMsgTrack)
    /**
     * In the default player, onTrackFinished follows every track that plays to its end, and
     * onTrackEnded comes after it only when no track follows in the list.
     */
    fun onTrackFinished(player: MediaPlayer, source: Source, track: AudioMsgTrack)
    fun onTrackEnded(player: MediaPlayer, source: Source, track: AudioMsgTrack)
    fun onTrackLoadStarted(player: MediaPlayer, source: Source, track: AudioMsgTrack, uri: Uri)
    fun onTrackLoaded(player: MediaPlayer, source: Source, track: AudioMsgTrack, uri: Uri)
    /**
     * Told after onTrackLoaded, and also before onPlayError and onTrackError when loading fails,
     * so it marks the end of loading either way.
     */
    fun onTrackLoadFinished(player: MediaPlayer, source: Source, track: AudioMsgTrack, uri: Uri)
    fun onTrackError(player: MediaPlayer, source: Source, track: AudioMsgTrack, error: Throwable)
    fun onPlayError(player: MediaPlayer, source: Source, track: AudioMsgTrack, uri: Uri, error: Throwable)
}
