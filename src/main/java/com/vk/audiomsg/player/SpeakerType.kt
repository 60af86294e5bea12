/*
 * Names the two outputs a player can route playback to.
 */
package com.vk.audiomsg.player

enum class SpeakerType {
    SPEAKER,
    EARPIECE
}
