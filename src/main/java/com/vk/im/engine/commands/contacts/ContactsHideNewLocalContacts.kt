package com.vk.im.engine.commands.contacts

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd

/**
 * Пользователь просмотрел новых локальных контактов
 */
data class ContactsHideNewLocalContacts(private val changerTag: Any?)
    : BaseImEngineCmd<Unit>() {

    /**
     * Writes only to contact storage; no event is submitted and changerTag is not used.
     */
    override fun onExecute(env: ImEnvironment) {
        val contactStorage = env.storage.contacts()
        // The flag value is passed as written; check the storage's meaning of setNewHidden before
        // changing it.
        contactStorage.setNewHidden(false)
    }
}
