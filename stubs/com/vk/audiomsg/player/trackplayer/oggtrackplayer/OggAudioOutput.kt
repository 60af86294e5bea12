package com.vk.audiomsg.player.trackplayer.oggtrackplayer

import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Stand-in for the native Ogg/Opus decoder and the device's audio output (AudioTrack) under OggTrackPlayer,
 * and for the audio output of the music player service. It decodes nothing: it plays a track for its length in real time (times the speed) on the main looper
 * and reports the position.
 */
class OggAudioOutput(private val listener: Listener) {
    interface Listener {
        fun onProgress(positionMs: Long)
        fun onEnd()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var durationMs = 0L
    private var positionMs = 0L
    private var lastTime = 0L
    private var playing = false
    /**
     * volume and streamType are only kept: unlike AudioTrack, nothing is played, so they change no
     * output.
     */
    var volume = 1f
    var streamType = AudioManager.STREAM_MUSIC
    var speed = 1f
        set(value) {
            advance()
            field = value
        }

    private val tick = object : Runnable {
        override fun run() {
            advance()
            if (positionMs >= durationMs) {
                playing = false
                listener.onEnd()
            } else {
                listener.onProgress(positionMs)
                handler.postDelayed(this, TICK_MS)
            }
        }
    }

    fun open(durationMs: Long) {
        pause()
        this.durationMs = durationMs
        positionMs = 0L
    }

    fun start() {
        if (!playing) {
            playing = true
            lastTime = SystemClock.uptimeMillis()
            handler.postDelayed(tick, TICK_MS)
        }
    }

    fun pause() {
        advance()
        playing = false
        handler.removeCallbacks(tick)
    }

    fun seekTo(positionMs: Long) {
        advance()
        this.positionMs = positionMs.coerceIn(0L, durationMs)
    }

    fun position(): Long {
        advance()
        return positionMs
    }

    private fun advance() {
        val now = SystemClock.uptimeMillis()
        if (playing) {
            positionMs = minOf(durationMs, positionMs + ((now - lastTime) * speed).toLong())
        }
        lastTime = now
    }

    private companion object {
        const val TICK_MS = 100L
    }
}
