/*
 * Tells listeners the contacts sync state changed, and to what.
 */
package com.vk.im.engine.events

import com.vk.im.engine.models.contacts.ContactSyncState

class OnContactsSyncStateChangedEvent(val state: ContactSyncState, changerTag: Any?) : Event(changerTag)
