package com.vk.audioipc.core

/**
 * A value read and changed under its own lock.
 */
class ThreadSafeField<T>(private val value: T) {

    private val lock = Any()

    fun getLock(): Any = lock

    /**
     * Reads without the lock; invoke reads under it.
     */
    fun get(): T = value

    operator fun <R> invoke(block: (T) -> R): R = synchronized(lock) { block(value) }
}
