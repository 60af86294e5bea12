package com.vk.auth.api

/** A request that the auth API manager runs; it blocks and returns the parsed answer. */
abstract class ApiCommand<T> {
    /**
     * Runs on the calling thread and may block; throwing fails the command.
     */
    abstract fun onExecute(manager: VKAuthApiManager): T
}
