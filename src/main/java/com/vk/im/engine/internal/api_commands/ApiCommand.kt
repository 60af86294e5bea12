package com.vk.im.engine.internal.api_commands

import com.vk.im.engine.internal.ImApiManager

/**
 * A server request and the reading of its answer.
 */
abstract class ApiCommand<T> {
    /**
     * Runs on the caller's thread and throws whatever the manager throws.
     */
    abstract fun onExecute(manager: ImApiManager): T
}
