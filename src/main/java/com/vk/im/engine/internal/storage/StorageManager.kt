/*
 * Creates one lock, hands it to each storage part, and exposes the parts. runInTransaction holds
 * that lock for the whole block, and since the parts lock the same object and Java monitors are
 * reentrant, their calls nest inside the block without blocking.
 */
package com.vk.im.engine.internal.storage

import com.vk.im.engine.internal.storage.delegates.buttons.ButtonsStorageManager
import com.vk.im.engine.internal.storage.delegates.contacts.ContactsStorageManager
import com.vk.im.engine.internal.storage.delegates.messages.MsgStorageManager
import com.vk.im.engine.internal.storage.delegates.search.SearchStorageManager
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.users.User

/**
 * The engine's storage, kept in memory; every part locks the same object, so a transaction sees no other writer.
 */
class StorageManager {

    private val lock = Any()
    private val msgs = MsgStorageManager(lock)
    private val buttons = ButtonsStorageManager(lock)
    private val contacts = ContactsStorageManager(lock)
    private val search = SearchStorageManager(lock)
    /**
     * Users and dialogs are keyed by their id field.
     */
    private val users = EntityStorageManager<User>(lock) { it.id }
    private val dialogs = EntityStorageManager<Dialog>(lock) { it.id }

    fun getMsgStorage() = msgs

    fun buttons() = buttons

    fun contacts() = contacts

    fun search() = search

    fun users() = users

    fun dialogs() = dialogs

    /**
     * The block gets this manager, and its result is returned. Other threads' storage calls wait
     * until it ends.
     */
    fun <T> runInTransaction(block: (StorageManager) -> T): T = synchronized(lock) { block(this) }
}
