/*
 * Two fixed tunables with defaults: a recent limit and a one-hour hints lifetime.
 */
package com.vk.im.engine

/**
 * The engine's settings.
 */
class ImSettings(private val recentLimit: Int = 20, private val hintsTtlMs: Long = 3_600_000L) {

    fun recentLimit(): Int = recentLimit

    fun hintsTtl(): Long = hintsTtlMs
}
