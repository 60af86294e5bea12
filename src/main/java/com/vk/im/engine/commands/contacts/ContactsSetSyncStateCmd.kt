/*
 * Saves the new contact sync state with the current time, then posts an event with that state and
 * the optional changer tag. Storage is written first, so listeners read the updated state.
 */
package com.vk.im.engine.commands.contacts

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.events.OnContactsSyncStateChangedEvent
import com.vk.im.engine.models.contacts.ContactSyncState

data class ContactsSetSyncStateCmd(private val state: ContactSyncState, private val changerTag: Any? = null) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        env.storage.contacts().setSyncState(state, env.now())

        val event = OnContactsSyncStateChangedEvent(state, changerTag)
        env.submit(this, event)
    }
}
