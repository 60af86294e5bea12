package com.vk.im.engine.internal.jobs

import com.vk.im.engine.ImEnvironment

/**
 * Work that the job manager runs in the background, after its delay.
 */
abstract class ImJob {

    /**
     * Milliseconds from submit to run. 0 runs as soon as the job thread is free.
     */
    open fun getDelayMs(): Long = 0L

    abstract fun onRun(env: ImEnvironment)
}
