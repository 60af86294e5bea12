package com.vk.audioipc.core

/**
 * Decorates a player: every call goes on to the wrapped one unless a subclass changes it.
 */
open class AudioPlayerWrapper(private val player: AudioPlayer) : AudioPlayer by player {

    /**
     * Gives callers the wrapped player.
     */
    fun getPlayer(): AudioPlayer = player
}
