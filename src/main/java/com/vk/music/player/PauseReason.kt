/*
 * Why playback was paused; the two causes are USER and QUEUE.
 */
package com.vk.music.player

enum class PauseReason {
    USER, QUEUE
}
