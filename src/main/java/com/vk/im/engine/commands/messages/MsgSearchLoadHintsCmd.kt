/*
 * Asks the server on every run, then saves the returned users and replaces the hints, stamped with
 * env.now(), inside one storage transaction, so both writes happen under one lock. ensureLoaded
 * runs the command inline only while the stored hints are empty.
 */
package com.vk.im.engine.commands.messages

import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.users.UsersGetByIdCmd
import com.vk.im.engine.models.Profile

/**
 * Loads the search hints (search.getHints) into the storage, with their users.
 */
class MsgSearchLoadHintsCmd : BaseImEngineCmd<List<Profile>>() {

    override fun onExecute(env: ImEnvironment): List<Profile> {
        val call = MethodCall.Builder()
            .method("search.getHints")
            .param("fields", "blacklisted")
            .build()
        // Read with the users parser, so the hints answer must hold a top-level response array.
        val users = env.getApiManager().executeMethodCall(call, UsersGetByIdCmd.UsersParser)
        env.storage.runInTransaction {
            it.users().put(users)
            it.search().putHints(users, env.now())
        }
        return users
    }

    companion object {
        /** Loads the hints unless the storage has them. */
        fun ensureLoaded(env: ImEnvironment) {
            if (env.storage.search().isEmpty()) env.executeCommand(MsgSearchLoadHintsCmd())
        }
    }
}
