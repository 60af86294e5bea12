package com.vk.httpexecutor.api.utils

object ThrowableUtils {
    /** Puts [cause] at the end of [th]'s cause chain, or beside it when the chain cannot take it. */
    @JvmStatic
    fun appendCause(th: Throwable, cause: Throwable) {
        var last = th
        var depth = 0
        // At most 32 steps, so a cause chain that loops cannot run forever.
        while (depth++ < 32) {
            last = last.cause?.takeIf { it !== last } ?: break
        }
        try {
            // initCause throws when a cause is already set or would be the throwable itself.
            last.initCause(cause)
        } catch (e: IllegalStateException) {
            th.addSuppressed(cause)
        } catch (e: IllegalArgumentException) {
            th.addSuppressed(cause)
        }
    }
}

fun Throwable.attachCause(cause: Throwable) = ThrowableUtils.appendCause(this, cause)
