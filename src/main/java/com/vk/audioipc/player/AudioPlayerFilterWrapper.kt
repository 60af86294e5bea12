/*
 * Wraps an AudioPlayer so that restricted tracks never reach the inner player. Lists given to
 * setTracks, replaceTracks or addTracks are stripped of tracks whose isRestricted is true, and
 * their ids are remembered. playTrack rejects a remembered id by reporting a
 * TrackRestrictedException to listeners and stopping. Otherwise it remaps the caller's position
 * into the filtered list. Listeners are mirrored locally so the notify manager can reach them.
 */
package com.vk.audioipc.player

import android.os.Handler
import android.os.Looper

import androidx.annotation.GuardedBy

import com.vk.audioipc.communication.notifier.AudioPlayerListenersNotifyManager
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.AudioPlayerListener
import com.vk.audioipc.core.AudioPlayerWrapper
import com.vk.audioipc.core.exception.TrackRestrictedException
import com.vk.dto.music.MusicTrack

import kotlin.math.abs

class AudioPlayerFilterWrapper(player: AudioPlayer) : AudioPlayerWrapper(player) {

    @GuardedBy("this")
    private val filteredTrackIds = HashSet<String>()
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Passed by reference to notifyManager, so adds and removes here change who receives error
     * notifications.
     */
    private val listeners: MutableSet<AudioPlayerListener> = LinkedHashSet()
    private val notifyManager: AudioPlayerListenersNotifyManager = AudioPlayerListenersNotifyManager(handler, this, listeners)
    private var released: Boolean = false

    private fun filterRestrictedTracks(tracks: Collection<MusicTrack>): List<MusicTrack> {
        // Example: [a, b(restricted), c] returns [a, c] and records b's id.
        val tracksToPlay = arrayListOf<MusicTrack>()
        synchronized(this) {
            for (track in tracks) {
                if (track.isRestricted()) {
                    filteredTrackIds.add(track.getTrackId())
                } else {
                    tracksToPlay.add(track)
                }
            }
        }
        return tracksToPlay
    }

    override fun release() {
        synchronized(this) {
            // The released flag makes later release calls no-ops, so super.release and the
            // clearing run only once.
            if (!released) {
                super.release()
                released = true
                filteredTrackIds.clear()
                listeners.clear()
            }
        }
    }

    override fun addListener(listener: AudioPlayerListener) {
        listeners.add(listener)
        super.addListener(listener)
    }

    override fun setTracks(list: List<MusicTrack>) {
        synchronized(this) {
            super.setTracks(filterRestrictedTracks(list))
        }
    }

    override fun removeListener(listener: AudioPlayerListener) {
        listeners.remove(listener)
        super.removeListener(listener)
    }

    override fun playTrack(track: MusicTrack, position: Int) {
        synchronized(this) {
            // The caller's position indexes the unfiltered list. Example: [a, r, c] with r
            // restricted becomes [a, c], and playTrack(c, 2) plays c at index 1.
            if (!filteredTrackIds.contains(track.getTrackId())) {
                super.playTrack(track, findNewPositionInFilteredTracks(track, position))
            } else {
                // Listeners get the error before the player is stopped.
                notifyManager.notifyOnError(TrackRestrictedException(track))
                super.stop()
            }
        }
    }

    override fun replaceTracks(list: List<MusicTrack>) {
        synchronized(this) {
            // Clearing first stops ids from earlier lists blocking tracks in the new one;
            // restricted tracks in the new list are recorded again.
            filteredTrackIds.clear()
            super.replaceTracks(filterRestrictedTracks(list))
        }
    }

    override fun addTracks(list: List<MusicTrack>) {
        super.addTracks(filterRestrictedTracks(list))
    }

    /**
     * Returns the index of the occurrence of [track] in the current track list that is closest to [position].
     */
    fun findNewPositionInFilteredTracks(track: MusicTrack, position: Int): Int {
        synchronized(this) {
            // Matches by equals, and among duplicates takes the index nearest to position, the
            // first one on a tie. Example: matches at 1 and 5 with position 4 give 5. Throws when
            // nothing matches, which includes an empty list.
            return getTracks()
                .withIndex()
                .filter { it.value == track }
                .minByOrNull { abs(it.index - position) }
                ?.index ?: throw RuntimeException("can't find newPosition for track, track-list is empty")
        }
    }
}
