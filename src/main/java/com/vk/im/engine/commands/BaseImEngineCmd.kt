package com.vk.im.engine.commands

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.QueueNames

/**
 * A command run against the engine's environment.
 */
abstract class BaseImEngineCmd<V> {

    /**
     * Does the work, either on the caller's thread or on the command's queue.
     */
    abstract fun onExecute(env: ImEnvironment): V

    /** The queue that submitCommand runs the command on. */
    open fun getQueueName(): String = QueueNames.common()
}
