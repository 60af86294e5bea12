package com.vk.httpexecutor.api

import com.vk.httpexecutor.api.exceptions.CauseException
import java.io.File

/** Runs HTTP requests; each executor may also keep a log of its network activity. */
interface HttpRequestExecutor {
    fun name(): String

    /**
     * The default cause is created for each call, so its stack trace leads back to the caller.
     */
    fun execute(request: HttpRequest, cause: CauseException = CauseException()): HttpResponse

    fun startNetLog(): File?

    fun stopNetLog(): File?

    fun clearNetLog()

    fun getNetLogDirectory(): File?

    fun isNetLogActive(): Boolean
}
