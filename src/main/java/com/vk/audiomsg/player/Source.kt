package com.vk.audiomsg.player

/**
 * Who asked for a player action; events carry it back.
 */
data class Source(val name: String)
