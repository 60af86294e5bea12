/*
 * Gives the current wall-clock time in milliseconds since the epoch.
 */
package com.vk.stat.time

class DefaultTimeProvider {
    fun currentTime(): Long = System.currentTimeMillis()
}
