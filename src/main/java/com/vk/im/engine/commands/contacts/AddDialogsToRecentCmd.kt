/*
 * Moves the given dialog ids to the front of the stored recent-dialogs list and saves it cut to
 * the recent limit from settings. Both the read of the old list and the write of the new one go
 * through the same search storage.
 */
package com.vk.im.engine.commands.contacts

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.models.dialogs.DialogsIdList

/**
 * Добавляет список диалогов в список 'недавние'
 */
data class AddDialogsToRecentCmd(private val dialogIds: List<Int>) : BaseImEngineCmd<Unit>() {

    constructor(id: Int) : this(listOf(id))

    override fun onExecute(env: ImEnvironment) {
        env.storage.search().apply {
            // Сначала предыдущие элементы
            val prevDialogs = dialogs()

            // Затем новые
            setRecent(prependDialogIds(prevDialogs, dialogIds, env.settings.recentLimit()))
        }
    }

    private fun prependDialogIds(prevDialogs: DialogsIdList,
                                 newDialogs: List<Int>,
                                 limit: Int)
            : DialogsIdList =
            prevDialogs.ids
                    .toMutableList()
                    .apply {
                        // Each id is removed before it is prepended, so it appears once. Later ids
                        // end up in front: old [5, 7, 9], new [7, 3], limit 3 gives [7, 5, 9],
                        // then [3, 7, 5, 9], then [3, 7, 5].
                        newDialogs.forEach { dialogId ->
                            remove(dialogId)
                            add(0, dialogId)
                        }
                    }
                    .take(limit)
                    .let { DialogsIdList(it) }
}
