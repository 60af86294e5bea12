package com.vk.bridges

/** The account's settings that the music service reads. */
data class AuthBridgeConfig(
    val useAuthFlag: Boolean = false,
    val authPort: Int = 0,
    val useStream: Boolean = false
)
