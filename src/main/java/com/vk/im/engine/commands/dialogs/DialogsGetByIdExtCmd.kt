/*
 * Runs two nested commands in order, first the dialogs and then the users, both with the caller's
 * source, network wait and changer tag.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.users.UsersGetByIdCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.utils.ImDialogsUtils

/**
 * Dialogs by id with the profiles of the users they are with.
 */
class DialogsGetByIdExtCmd(private val args: DialogsGetByIdArgs) : BaseImEngineCmd<DialogsGetByIdExtCmd.Result>() {

    override fun onExecute(env: ImEnvironment): Result {
        val dialogs = env.executeCommand(this, DialogsGetByIdCmd(args))
        // Only ids from 1 up to, but not including, CHAT_PEER_OFFSET count as users, and only when
        // a dialog came back for them; chat ids and unknown ids are skipped.
        val userIds = args.ids.filter { it in 1 until ImDialogsUtils.CHAT_PEER_OFFSET && dialogs.getCached(it) != null }
        val users = env.executeCommand(this, UsersGetByIdCmd(userIds, args.source, args.awaitNetwork, args.changerTag))
        // Only the users that were found go into the profiles.
        return Result(dialogs, ProfilesInfo(users.cached))
    }

    class Result(val dialogs: EntityIntMap<Dialog>, val profiles: ProfilesInfo)
}
