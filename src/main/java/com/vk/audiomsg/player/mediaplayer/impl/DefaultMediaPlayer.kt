/*
 * Plays the list through a fresh TrackPlayer per track, keeping playlist, current track, volume,
 * speed and speaker itself and pushing them into each new track player. startTrack and stopTrack
 * begin and end tracks on command, while TrackListener turns the track player's load, progress,
 * error and completion callbacks into events and moves on to the next track. State goes IDLE to
 * PLAYING and PAUSED, back to IDLE when a track ends; play and playTrack do nothing once it is
 * RELEASED.
 */
package com.vk.audiomsg.player.mediaplayer.impl

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.Source
import com.vk.audiomsg.player.Sources
import com.vk.audiomsg.player.SpeakerType
import com.vk.audiomsg.player.Speed
import com.vk.audiomsg.player.mediaplayer.MediaPlayer
import com.vk.audiomsg.player.mediaplayer.MediaPlayerListener
import com.vk.audiomsg.player.trackplayer.TrackPlayer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Plays the track list one track after another, each on a new track player. Actions run on the main thread
 * (posted there when called from another thread), so every event is told on the main thread.
 */
class DefaultMediaPlayer(
    context: Context,
    private val trackPlayerFactory: () -> TrackPlayer
) : MediaPlayer {
    private enum class State { IDLE, PLAYING, PAUSED, RELEASED }

    private val handler = Handler(context.mainLooper)
    private val listeners = CopyOnWriteArrayList<MediaPlayerListener>()
    /**
     * Volatile because the query methods read these fields on the caller's thread without going
     * through onMain.
     */
    @Volatile private var state = State.IDLE
    @Volatile private var tracks: List<AudioMsgTrack> = emptyList()
    @Volatile private var current: AudioMsgTrack? = null
    @Volatile private var volume = 1f
    @Volatile private var speed = Speed.X1
    @Volatile private var speaker = SpeakerType.SPEAKER
    private var trackPlayer: TrackPlayer? = null
    /**
     * The source of the action that started the current track; track player events carry it
     * because they have no caller of their own.
     */
    private var trackSource = Sources.defaultSource()

    override fun addListener(listener: MediaPlayerListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: MediaPlayerListener) {
        listeners.remove(listener)
    }

    override fun setTracks(source: Source, tracks: List<AudioMsgTrack>) = onMain {
        this.tracks = tracks.toList()
        // The playing track is stopped only when the new list lacks it; otherwise it keeps playing
        // within the new list.
        if (current?.let { it !in tracks } == true) {
            stopTrack(source)
        }
        notify { it.onTracksChanged(this, source, this.tracks) }
    }

    override fun play(source: Source) = onMain {
        when (state) {
            State.PAUSED -> {
                state = State.PLAYING
                trackPlayer?.resume()
                notify { it.onPlay(this, source) }
            }
            // In IDLE, play starts the first track, or does nothing on an empty list; PLAYING and
            // RELEASED ignore it.
            State.IDLE -> tracks.firstOrNull()?.let { startTrack(source, it) }
            else -> {}
        }
    }

    override fun playTrack(source: Source, track: AudioMsgTrack) = onMain {
        if (state != State.RELEASED) {
            startTrack(source, track)
        }
    }

    override fun pause(source: Source) = onMain {
        val track = current
        if (state == State.PLAYING && track != null) {
            state = State.PAUSED
            trackPlayer?.pause()
            notify { it.onTrackPaused(this, source, track) }
        }
    }

    override fun setVolume(source: Source, volume: Float) = onMain {
        this.volume = volume
        trackPlayer?.setVolume(volume)
        notify { it.onVolumeChanged(this, source, volume) }
    }

    override fun setSpeed(source: Source, speed: Speed) = onMain {
        this.speed = speed
        trackPlayer?.setSpeed(speed.value)
        notify { it.onSpeedChanged(this, source, speed) }
    }

    override fun setSpeakerType(source: Source, type: SpeakerType) = onMain {
        speaker = type
        trackPlayer?.setSpeakerType(type)
        notify { it.onSpeakerChanged(this, source, type) }
    }

    override fun setPosition(source: Source, position: Float) = onMain {
        val track = current
        if (track != null) {
            // position is a 0..1 share and duration is in seconds: 0.25 of a 20 s track seeks to
            // 5000 ms.
            trackPlayer?.seekTo((position * track.duration * 1000).toLong())
        }
    }

    override fun release(source: Source) = onMain {
        // stopTrack sets the state to IDLE, so RELEASED must be set after it.
        stopTrack(source)
        state = State.RELEASED
    }

    override fun currentTrack() = current

    override fun currentSpeed() = speed

    override fun speakerType() = speaker

    override fun position(): Float {
        val track = current ?: return 0f
        val player = trackPlayer ?: return 0f
        // Milliseconds over the duration in ms: 3000 ms of a 12 s track gives 0.25. A zero
        // duration yields 0 instead of a division.
        return if (track.duration > 0) player.positionMs() / (track.duration * 1000f) else 0f
    }

    override fun tracks() = tracks

    override fun isPlaying() = state == State.PLAYING

    override fun isAvailable() = state != State.RELEASED

    override fun isPaused() = state == State.PAUSED

    override fun isReleased() = state == State.RELEASED

    override fun isLooping() = false

    override fun volume() = volume

    private fun startTrack(source: Source, track: AudioMsgTrack) {
        // Stopping first releases the previous track player and tells its onTrackStopped before
        // this track's events.
        stopTrack(source)
        current = track
        state = State.PLAYING
        trackSource = source
        val player = trackPlayerFactory()
        trackPlayer = player
        player.setVolume(volume)
        player.setSpeed(speed.value)
        player.setSpeakerType(speaker)
        // Settings and listener go in before play, so the new player starts with the current
        // volume, speed and speaker and misses none of its load events.
        player.setListener(TrackListener(track))
        notify { it.onPlay(this, source) }
        notify { it.onTrackStarted(this, source, track) }
        // Called after the notifications, so onPlay and onTrackStarted precede any load event the
        // player tells from inside play.
        player.play(track)
    }

    private fun stopTrack(source: Source) {
        val track = current ?: return
        endTrack()
        notify { it.onTrackStopped(this, source, track) }
    }

    /**
     * Releases without telling anything; callers tell their own events. The IDLE state lets play
     * start the first track again.
     */
    private fun endTrack() {
        trackPlayer?.release()
        trackPlayer = null
        current = null
        state = State.IDLE
    }

    private fun onMain(action: () -> Unit) {
        // On the main looper the action runs at once; from another thread it is posted, so the
        // call returns before it takes effect.
        if (Looper.myLooper() == handler.looper) {
            action()
        } else {
            handler.post(action)
        }
    }

    private inline fun notify(event: (MediaPlayerListener) -> Unit) {
        for (listener in listeners) {
            event(listener)
        }
    }

    private inner class TrackListener(private val track: AudioMsgTrack) : TrackPlayer.Listener {
        override fun onLoadStarted(uri: Uri) {
            notify { it.onTrackLoadStarted(this@DefaultMediaPlayer, trackSource, track, uri) }
        }

        override fun onLoaded(uri: Uri) {
            notify { it.onTrackLoaded(this@DefaultMediaPlayer, trackSource, track, uri) }
            notify { it.onTrackLoadFinished(this@DefaultMediaPlayer, trackSource, track, uri) }
        }

        override fun onError(uri: Uri, error: Throwable) {
            // Read before any listener runs, because a listener may start another track and
            // replace trackSource.
            val source = trackSource
            endTrack()
            notify { it.onTrackLoadFinished(this@DefaultMediaPlayer, source, track, uri) }
            notify { it.onPlayError(this@DefaultMediaPlayer, source, track, uri, error) }
            notify { it.onTrackError(this@DefaultMediaPlayer, source, track, error) }
        }

        override fun onProgress(positionMs: Long) {
            notify { it.onProgress(this@DefaultMediaPlayer, trackSource, track, positionMs / (track.duration * 1000f)) }
        }

        override fun onCompleted() {
            val source = trackSource
            // The next track is found from the finished track's index: finishing the last of three
            // asks for index 3, which is absent, so onTrackEnded follows instead.
            val next = tracks.getOrNull(tracks.indexOf(track) + 1)
            endTrack()
            notify { it.onTrackFinished(this@DefaultMediaPlayer, source, track) }
            if (next != null) {
                startTrack(source, next)
            } else {
                notify { it.onTrackEnded(this@DefaultMediaPlayer, source, track) }
            }
        }
    }
}
