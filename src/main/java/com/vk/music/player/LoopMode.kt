/*
 * Repeat settings: none, the whole list, or one track.
 */
package com.vk.music.player

enum class LoopMode {
    NONE, LIST, TRACK
}
