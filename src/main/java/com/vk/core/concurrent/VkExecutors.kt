/*
 * Both executors are built on first request and then shared by every caller. The cached pool adds
 * threads on demand and reuses idle ones. The scheduled executor runs all delayed tasks on its
 * single thread, one at a time.
 */
package com.vk.core.concurrent

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory

/**
 * The app's shared background executors; their threads are daemons.
 */
object VkExecutors {
    /**
     * Daemon threads don't hold the process open, so queued work can be cut off when it exits.
     */
    private val daemons = ThreadFactory { r -> Thread(r, "vk-executor").apply { isDaemon = true } }
    private val executor by lazy { Executors.newCachedThreadPool(daemons) }
    private val scheduled by lazy { Executors.newSingleThreadScheduledExecutor(daemons) }

    @JvmStatic
    fun executorService(): ExecutorService = executor

    @JvmStatic
    fun getScheduledExecutor(): ScheduledExecutorService = scheduled
}
