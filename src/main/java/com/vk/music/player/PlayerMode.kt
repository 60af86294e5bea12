/*
 * What the player is on: audio, podcast, advertisement or loading.
 */
package com.vk.music.player

enum class PlayerMode {
    AUDIO, PODCAST, ADVERTISEMENT, LOADING
}
