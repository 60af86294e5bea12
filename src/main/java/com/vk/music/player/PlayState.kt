/*
 * Player states; isPlaying returns true only for PLAYING.
 */
package com.vk.music.player

enum class PlayState {
    IDLE, PLAYING, PAUSED, STOPPED;

    fun isPlaying(): Boolean = this == PLAYING
}
