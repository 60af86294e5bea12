package com.vk.httpexecutor.cronet

/** A boolean that threads wait on until it takes a value. */
internal class ConditionLock(completed: Boolean) {
    private val lock = Object()
    private var value = completed
    private var lastActivityMs = nowMs()

    fun set(isConditionCompleted: Boolean) = synchronized(lock) {
        value = isConditionCompleted
        lastActivityMs = nowMs()
        lock.notifyAll()
    }

    /** Reports progress without a value: a running [awaitValue] waits a whole interval again from now. */
    fun open() = synchronized(lock) {
        lastActivityMs = nowMs()
        lock.notifyAll()
    }

    fun await(expectedValue: Boolean) = synchronized(lock) {
        // Loops, so a spurious wake-up or a change to another value waits again.
        while (value != expectedValue) lock.wait()
    }

    fun awaitWithTimeout(expectedValue: Boolean, timeoutMillis: Long): Boolean = synchronized(lock) {
        // The deadline is fixed: a 500 ms wait woken after 200 ms waits at most 300 ms more.
        val deadline = nowMs() + timeoutMillis
        while (value != expectedValue) {
            val left = deadline - nowMs()
            if (left <= 0) return false
            lock.wait(left)
        }
        true
    }

    /** Waits for the value; false when no progress was reported for [awaitIntervalMillis]. */
    fun awaitValue(expectedValue: Boolean, awaitIntervalMillis: Long): Boolean = synchronized(lock) {
        lastActivityMs = nowMs()
        while (value != expectedValue) {
            // The deadline moves with each set or open: with a 1000 ms interval and an open at 800
            // ms, the wait lasts until 1800 ms.
            val left = lastActivityMs + awaitIntervalMillis - nowMs()
            if (left <= 0) return false
            lock.wait(left)
        }
        true
    }

    /**
     * A monotonic clock, so changes to the wall clock do not shift the waits.
     */
    private fun nowMs() = System.nanoTime() / 1_000_000
}
