package com.vk.audioipc.service

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Stand-in for the device's audio output under the player service: no decoding and no sound; it
 * "plays" a track for its length in real time and reports the position every 250 ms, then the end.
 */
class AudioOutput(private val listener: Listener) {

    interface Listener {
        fun onProgress(positionMs: Long)
        fun onComplete()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var durationMs = 0L
    private var startedAt = 0L
    private var playing = false
    private var pausedAt = 0L

    val positionMs: Long
        get() = if (playing) minOf(SystemClock.uptimeMillis() - startedAt, durationMs) else pausedAt

    private val tick = object : Runnable {
        override fun run() {
            val position = positionMs
            if (position >= durationMs) {
                pause()
                listener.onComplete()
            } else {
                listener.onProgress(position)
                handler.postDelayed(this, 250)
            }
        }
    }

    fun play(durationMs: Long) {
        stop()
        this.durationMs = durationMs
        resume()
    }

    fun resume() {
        startedAt = SystemClock.uptimeMillis() - pausedAt
        playing = true
        handler.post(tick)
    }

    fun pause() {
        pausedAt = positionMs
        playing = false
        handler.removeCallbacks(tick)
    }

    fun stop() {
        pause()
        pausedAt = 0L
    }
}
