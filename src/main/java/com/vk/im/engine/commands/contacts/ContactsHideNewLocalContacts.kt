/*
 * Sets the hidden flag for new local contacts in contact storage and posts no event.
 */
package com.vk.im.engine.commands.contacts

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd

/**
 * Пользователь просмотрел новых локальных контактов
 */
data class ContactsHideNewLocalContacts(private val changerTag: Any?)
    : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        env.storage.contacts().setNewHidden(true)
    }
}
