/*
 * Replaces the recent dialogs list in search storage with an empty DialogsIdList. The class has no
 * fields, so equals treats any two instances as equal and hashCode comes from the fixed toString
 * text.
 */
package com.vk.im.engine.commands.contacts

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.models.dialogs.DialogsIdList

/**
 * Очищает список "недавних" диалогов
 */
class RecentDialogsClearCmd : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        env.storage.search().setRecent(DialogsIdList())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }
    override fun hashCode(): Int = toString().hashCode()

    override fun toString(): String = "RecentDialogsClearCmd"
}
