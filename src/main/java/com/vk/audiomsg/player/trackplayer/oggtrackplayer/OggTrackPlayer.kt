/*
 * Plays one track for the media player. play opens the audio output for the track's length, then
 * loads its file and starts output once the file arrives, unless a pause came meanwhile. The
 * paused and loaded flags let pause and resume be called before the file is there: resume starts
 * output only after loading. Output progress and end are forwarded to the listener, which release
 * clears.
 */
package com.vk.audiomsg.player.trackplayer.oggtrackplayer

import android.media.AudioManager
import android.net.Uri
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.SpeakerType
import com.vk.audiomsg.player.fileloader.FileLoader
import com.vk.audiomsg.player.trackplayer.TrackPlayer
import java.io.File

/**
 * Plays an Ogg voice message: loads its file through the file loader, then plays it on the audio output.
 */
class OggTrackPlayer(private val fileLoader: FileLoader) : TrackPlayer {
    private var listener: TrackPlayer.Listener? = null
    private var request: FileLoader.Request? = null
    private var loaded = false
    private var paused = false
    private val output = OggAudioOutput(object : OggAudioOutput.Listener {
        override fun onProgress(positionMs: Long) {
            listener?.onProgress(positionMs)
        }

        override fun onEnd() {
            listener?.onCompleted()
        }
    })

    override fun setListener(listener: TrackPlayer.Listener?) {
        this.listener = listener
    }

    override fun play(track: AudioMsgTrack) {
        val uri = track.uri()
        // Duration is in seconds, so a 12 s track opens the output for 12000 ms.
        output.open(track.duration * 1000L)
        listener?.onLoadStarted(uri)
        request = fileLoader.load(uri, object : FileLoader.Callback {
            override fun onLoaded(uri: Uri, file: File) {
                // Clearing the request leaves nothing for a later release to cancel.
                request = null
                loaded = true
                listener?.onLoaded(uri)
                // A pause during loading keeps output stopped until resume.
                if (!paused) {
                    output.start()
                }
            }

            override fun onError(uri: Uri, error: Throwable) {
                request = null
                listener?.onError(uri, error)
            }
        })
    }

    override fun pause() {
        paused = true
        output.pause()
    }

    override fun resume() {
        paused = false
        if (loaded) {
            output.start()
        }
    }

    override fun seekTo(positionMs: Long) = output.seekTo(positionMs)

    override fun setVolume(volume: Float) {
        output.volume = volume
    }

    override fun setSpeed(speed: Float) {
        output.speed = speed
    }

    override fun setSpeakerType(type: SpeakerType) {
        // The earpiece uses the voice call stream and the speaker the music stream, which Android
        // routes to those outputs.
        output.streamType = if (type == SpeakerType.EARPIECE) AudioManager.STREAM_VOICE_CALL else AudioManager.STREAM_MUSIC
    }

    override fun positionMs() = output.position()

    override fun release() {
        // A cancelled load tells no callback, per FileLoader, so output can't start after release.
        request?.cancel()
        request = null
        // Clearing the listener stops progress and end events from reaching a media player that
        // already dropped this track player.
        listener = null
        output.pause()
    }
}
