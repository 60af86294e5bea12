/*
 * Contract for the music player: commands change the track list or playback, and queries return
 * the play state, the mode and the tracks. AudioPlayerClient implements it by sending each command
 * to the playback service and answering queries from its local state copy.
 */
package com.vk.audioipc.core

import com.vk.dto.music.MusicTrack
import com.vk.music.player.PauseReason
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerMode

interface AudioPlayer {
    fun addListener(listener: AudioPlayerListener)
    fun removeListener(listener: AudioPlayerListener)
    fun setTracks(list: List<MusicTrack>)
    fun addTracks(list: List<MusicTrack>)
    fun replaceTracks(list: List<MusicTrack>)
    fun getTracks(): List<MusicTrack>
    fun playTrack(track: MusicTrack, position: Int)
    fun start()
    fun pause(reason: PauseReason, runnable: Runnable)
    fun pausePlayback()
    fun stop()
    fun release()
    fun refreshState()
    fun getPlayState(): PlayState
    fun getPlayerMode(): PlayerMode
}
