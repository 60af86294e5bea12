package com.vk.api.internal.q

/** One long-poll check: the server (host and path), its key and the last ts seen. */
class OkHttpLongPollCall @JvmOverloads constructor(
    private val server: String,
    private val key: String,
    private val ts: Long,
    private val version: Int,
    private val waitTimeMs: Long,
    private val modes: List<Mode> = emptyList(),
    private val tag: Map<String, String>? = null
) {
    /** Flags of what the updates carry. */
    enum class Mode(val id: Int) {
        /**
         * Powers of two, so a set of modes adds up to one bitmask. All three together give 42.
         */
        ATTACHMENTS(2),
        EXTENDED_EVENTS(8),
        PTS(32)
    }

    fun server() = server

    fun key() = key

    fun ts() = ts

    fun version() = version

    fun waitTimeMs() = waitTimeMs

    fun modes() = modes

    fun tag() = tag
}
