/*
 * Holds contacts by id plus sync bookkeeping, each read and written under the shared storage lock.
 * setSyncState writes the state and time together, so a reader under the lock sees a matching
 * pair.
 */
package com.vk.im.engine.internal.storage.delegates.contacts

import android.util.SparseArray
import com.vk.im.engine.models.contacts.Contact
import com.vk.im.engine.models.contacts.ContactSyncState

class ContactsStorageManager(private val lock: Any) {

    private val contacts = HashMap<Int, Contact>()
    private var newHidden = false
    private var syncState = ContactSyncState.NOT_SYNCED
    /**
     * Zero until the first setSyncState.
     */
    private var syncTime = 0L

    fun getContacts(ids: Collection<Int>): SparseArray<Contact> = synchronized(lock) {
        // Ids with no contact are left out of the result, not mapped to null.
        SparseArray<Contact>().apply { ids.forEach { id -> contacts[id]?.let { put(id, it) } } }
    }

    fun putContacts(values: Collection<Contact>) = synchronized(lock) {
        // A contact whose id is already stored replaces the stored one.
        values.forEach { contacts[it.id] = it }
    }

    /** Whether the new local contacts are hidden, once the member has seen them. */
    fun isNewHidden(): Boolean = synchronized(lock) { newHidden }

    fun setNewHidden(hidden: Boolean) = synchronized(lock) { newHidden = hidden }

    fun getSyncState(): ContactSyncState = synchronized(lock) { syncState }

    fun getSyncTime(): Long = synchronized(lock) { syncTime }

    fun setSyncState(state: ContactSyncState, time: Long) = synchronized(lock) {
        syncState = state
        syncTime = time
    }
}
