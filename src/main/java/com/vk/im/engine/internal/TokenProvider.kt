package com.vk.im.engine.internal

/**
 * Gives the signed-in session's access token; jobs keep it to tell whether the session has changed.
 */
fun interface TokenProvider {
    /**
     * Null is allowed. Jobs compare tokens with !=, so two nulls count as the same session.
     */
    fun getToken(): String?
}
