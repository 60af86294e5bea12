package com.vk.music.utils

/**
 * describe lists the outermost throwable first; a null message prints as "null".
 */
class ThrowableUtils {

    /** The throwable and its causes, one "Class: message" per line. */
    fun describe(th: Throwable): String =
        generateSequence(th) { it.cause }.joinToString("\n") { "${it.javaClass.simpleName}: ${it.message}" }
}
