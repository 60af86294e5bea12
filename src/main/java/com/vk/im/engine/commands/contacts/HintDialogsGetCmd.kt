/*
 * Returns hint dialogs together with their profiles. It makes sure hints are loaded, reads up to
 * limit hint dialog ids from search storage, and fetches those dialogs through the by-id command,
 * passing on the same source, network-wait flag and changer tag. A cache request against empty
 * search storage returns an empty result at once.
 */
package com.vk.im.engine.commands.contacts

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdExtCmd
import com.vk.im.engine.commands.messages.MsgSearchLoadHintsCmd
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.utils.collection.toIntCollection

data class HintDialogsGetCmd(private val limit: Int,
                             private val source: Source,
                             private val awaitNetwork: Boolean,
                             private val changerTag: Any? = null)
    : BaseImEngineCmd<HintDialogsGetCmd.Result>() {

    override fun onExecute(env: ImEnvironment): Result {
        // Если запросили из кэша и он пуст - то возвращаем пустой результат
        if (source == Source.CACHE && env.storage.search().isEmpty()) {
            return Result(emptyList(), ProfilesInfo())
        }

        // This runs only after the cache check, so a cache request on empty storage never starts
        // hint loading.
        MsgSearchLoadHintsCmd.ensureLoaded(env)

        // Получаем список ID диалогов, которые являются "подсказками"
        val dialogIds = env.storage.search().getDialogIds(limit)

        val getByIdCmd = DialogsGetByIdExtCmd(DialogsGetByIdArgs(ids = dialogIds.ids.toIntCollection(),
                source = source,
                awaitNetwork = awaitNetwork,
                changerTag = changerTag))
        // The by-id command runs directly within this command and supplies both the dialogs and
        // the profiles.
        val getByIdResult = env.submitCommandDirect(this, getByIdCmd)

        return Result(dialogs = dialogIds.toDialogs(getByIdResult.dialogs),
                profilesInfo = getByIdResult.profiles)
    }

    /**
     * Holds the dialogs together with the profile info from the same lookup.
     */
    class Result(val dialogs: List<Dialog>, val profilesInfo: ProfilesInfo)
}
