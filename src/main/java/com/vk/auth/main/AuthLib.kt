package com.vk.auth.main

import android.os.Bundle
import com.vk.auth.api.models.AuthResult

/**
 * The sign-in flow's registry: the config of the open auth screen and the callbacks told of a
 * completed sign-in.
 */
object AuthLib {
    /**
     * A stack: the last registered config is the current one until it is unregistered.
     */
    private val configs = ArrayList<SignUpConfig>()
    /**
     * Ordered and without duplicates: a callback added twice is notified once.
     */
    private val callbacks = LinkedHashSet<AuthCallback>()

    val config: SignUpConfig? get() = configs.lastOrNull()

    fun registerConfig(config: SignUpConfig) {
        configs.add(config)
    }

    fun unregisterConfig(config: SignUpConfig) {
        configs.remove(config)
    }

    fun addCallback(callback: AuthCallback) {
        callbacks.add(callback)
    }

    fun removeCallback(callback: AuthCallback) {
        callbacks.remove(callback)
    }

    fun notifyAuth(authResult: AuthResult) {
        // Iterates a copy, so a callback may remove itself or others while being notified.
        callbacks.toList().forEach { it.onAuth(authResult) }
    }

    /**
     * Nothing of the registry itself is kept: the activity registers its config and callback again
     * in onCreate before its fragments are restored.
     */
    fun saveState(outState: Bundle) = Unit
}
