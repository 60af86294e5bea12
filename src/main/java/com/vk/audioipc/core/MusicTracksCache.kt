package com.vk.audioipc.core

import com.vk.dto.music.MusicTrack
import com.vk.music.player.PlayerMode

/**
 * AudioPlayerClient adds tracks here before sending them to the service.
 */
interface MusicTracksCache {
    fun addTrack(track: MusicTrack)
    fun addTracks(tracks: List<MusicTrack>)
    /** The track of a descriptor ("owner_id" or "id"), loaded when it is not cached. */
    fun findTrack(audioId: String, mode: PlayerMode): MusicTrack
    /** Fills [targetList] with the tracks of [tracksDescriptions], in their order. */
    fun loadTracks(targetList: MutableList<MusicTrack>, tracksDescriptions: List<String>, mode: PlayerMode, clearCache: Boolean)
}
