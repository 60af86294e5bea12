/*
 * These helpers are shared by the audio IPC tests. RecordingListener writes listener callbacks as
 * short strings that tests compare against expected lists, and track() builds tracks.
 * connectedPlayer() returns an AudioPlayerClient whose bind to AudioPlayerService succeeds under
 * Robolectric. The line formats in RecordingListener are part of those assertions, so changing one
 * breaks tests that match it.
 */
package com.vk.audioipc

import android.content.ComponentName
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.AudioPlayerListener
import com.vk.audioipc.core.network.NetworkMusicTracksCache
import com.vk.audioipc.player.AudioPlayerClient
import com.vk.audioipc.service.AudioPlayerService
import com.vk.dto.music.MusicTrack
import com.vk.music.utils.ThrowableUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

/** Writes each listener call it gets as a line ("play 0 11"). */
class RecordingListener : AudioPlayerListener {
    /**
     * A synchronized list, so appends made from different threads do not corrupt the backing
     * ArrayList.
     */
    val events: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    override fun onTrackListChanged(player: AudioPlayer, trackList: List<MusicTrack>) { events += "list ${trackList.map { it.id }}" }
    override fun onTrackChange(player: AudioPlayer, position: Int, track: MusicTrack, byUser: Boolean) { events += "change $position ${track.id} $byUser" }
    override fun onTrackPlay(player: AudioPlayer, position: Int, track: MusicTrack) { events += "play $position ${track.id}" }
    override fun onTrackPause(player: AudioPlayer, position: Int, track: MusicTrack) { events += "pause $position ${track.id}" }
    override fun onTrackComplete(player: AudioPlayer, position: Int, track: MusicTrack) { events += "complete $position ${track.id}" }
    override fun onTrackListComplete(player: AudioPlayer) { events += "list complete" }
    override fun onPlayerStopped(player: AudioPlayer) { events += "stopped" }
    /**
     * Error lines carry the exception's simple class name and its message, for example "error
     * NetworkException offline".
     */
    override fun onError(player: AudioPlayer, th: Throwable) { events += "error ${th.javaClass.simpleName} ${th.message}" }
}

/**
 * Every track gets owner 5, and the tests refer to these tracks as "5_<id>". Duration defaults to
 * 1 and restricted to false.
 */
fun track(id: Int, duration: Int = 1, restricted: Boolean = false) = MusicTrack(5, id, "Track $id", "Artist", duration, restricted)

/** The app's player client, with the playback service bound as Android would bind it. */
fun connectedPlayer(): AudioPlayerClient {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.setupService(AudioPlayerService::class.java)
    // Registers the service's binder under its component name with the shadow application, so a
    // bindService call for AudioPlayerService is answered with this binder.
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioPlayerService::class.java), service.onBind(null))
    return AudioPlayerClient(app, NetworkMusicTracksCache(Executors.newSingleThreadExecutor(), ThrowableUtils()))
}
