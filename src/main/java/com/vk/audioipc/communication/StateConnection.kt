package com.vk.audioipc.communication

/** The client's standing with the player service. */
sealed class StateConnection

/** Registered, and the one client that controls playback. */
object CapturedStateConnection : StateConnection()

/** Registered with the service. */
object RegisteredStateConnection : StateConnection()

/**
 * Not registered with the service.
 */
object UnregisteredStateConnection : StateConnection()
