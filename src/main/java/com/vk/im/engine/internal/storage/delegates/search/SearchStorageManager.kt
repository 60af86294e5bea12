package com.vk.im.engine.internal.storage.delegates.search

import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.dialogs.DialogsIdList

/**
 * The search screen's hints (the profiles the member talks to, best first) and recent dialogs.
 */
class SearchStorageManager(private val lock: Any) {

    private var hints = emptyList<Profile>()
    private var hintsTime = 0L
    private var recent = DialogsIdList()

    /**
     * Only the hints count here, not the recent dialogs.
     */
    fun isEmpty(): Boolean = synchronized(lock) { hints.isEmpty() }

    fun lastUpdateTime(): Long = synchronized(lock) { hintsTime }

    fun putHints(profiles: List<Profile>, time: Long) = synchronized(lock) {
        hints = profiles
        hintsTime = time
    }

    /** Hint ids of the given type (up to limit) to their place in the hints. */
    fun getHintUsers(type: MemberType, limit: Int): Map<Int, Int> = synchronized(lock) {
        // Gives each hint's place among the hints of that type, from 0. The type filter comes
        // before limit, so e.g. user hints A and B map A to 0 and B to 1.
        hints.filter { it.memberType == type }.take(limit).withIndex().associate { it.value.id to it.index }
    }

    /** The dialogs of the first hints; a user's dialog id is the user's id. */
    fun getDialogIds(limit: Int): DialogsIdList = synchronized(lock) { DialogsIdList(hints.take(limit).map { it.id }) }

    /** The recent dialogs, most recent first. */
    fun dialogs(): DialogsIdList = synchronized(lock) { recent }

    fun setRecent(dialogs: DialogsIdList) = synchronized(lock) { recent = dialogs }
}
