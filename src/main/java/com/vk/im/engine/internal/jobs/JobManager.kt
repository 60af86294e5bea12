package com.vk.im.engine.internal.jobs

import android.util.Log
import com.vk.im.engine.ImEnvironment
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * Runs the engine's jobs one at a time on a background thread; a job waiting for its turn can be cancelled.
 */
class JobManager(private val env: ImEnvironment) {

    /**
     * Uses a single daemon thread, so jobs never overlap and the thread does not keep the process
     * alive.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "im-jobs").apply { isDaemon = true } }
    /**
     * Jobs are keys, so submitting the same job twice keeps one entry. The first run to fire
     * removes it and runs; the other finds nothing and returns.
     */
    private val pending = LinkedHashMap<ImJob, Future<*>>()

    /** The jobs not run yet. */
    @Synchronized
    fun getPendingJobs(): List<ImJob> = pending.keys.toList()

    @Synchronized
    fun submitJob(job: ImJob) {
        pending[job] = executor.schedule({ run(job) }, job.getDelayMs(), TimeUnit.MILLISECONDS)
    }

    @Synchronized
    fun cancelJobs(predicate: (ImJob) -> Boolean) {
        // cancel(false) does not interrupt a job already running. Removing the entry also stops a
        // run that has fired but not yet claimed it.
        pending.keys.filter(predicate).forEach { pending.remove(it)?.cancel(false) }
    }

    fun addJob(job: ImJob) = submitJob(job)

    fun removeJobs(predicate: (ImJob) -> Boolean) = cancelJobs(predicate)

    private fun run(job: ImJob) {
        // Removed before running, so a running job is no longer pending and cancelJobs cannot
        // reach it. A cancelled job returns here.
        synchronized(this) { if (pending.remove(job) == null) return }
        try {
            job.onRun(env)
        } catch (e: Exception) {
            Log.w("JobManager", "job failed: $job", e)
        }
    }
}
