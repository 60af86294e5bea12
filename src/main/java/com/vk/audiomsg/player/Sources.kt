/*
 * Provides the shared Source used when a caller gives none.
 */
package com.vk.audiomsg.player

object Sources {
    private val DEFAULT = Source("default")

    fun defaultSource(): Source = DEFAULT
}
