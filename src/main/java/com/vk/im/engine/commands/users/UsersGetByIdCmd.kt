/*
 * Hands lookups to the user entity storage, which picks the ids to fetch from the source. For
 * those ids it sends one users.get request with the ids comma-joined, and reads the answer with
 * UsersParser, which MsgSearchLoadHintsCmd also uses.
 */
package com.vk.im.engine.commands.users

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.core.extensions.join
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.users.User
import org.json.JSONObject

/**
 * Users by id from the storage, and from the server (users.get) as the source says.
 */
class UsersGetByIdCmd(
    private val ids: Collection<Int>,
    private val source: Source,
    private val awaitNetwork: Boolean = false,
    private val changerTag: Any? = null
) : BaseImEngineCmd<EntityIntMap<User>>() {

    /**
     * With Source.CACHE no request is made, and unknown ids are simply absent from the result.
     */
    override fun onExecute(env: ImEnvironment): EntityIntMap<User> = env.storage.users().load(ids, source) { missing ->
        val call = MethodCall.Builder()
            .method("users.get")
            .param("user_ids", missing.join(","))
            .param("fields", "blacklisted")
            .awaitNetwork(awaitNetwork)
            .build()
        // An error answer is thrown by the API manager before the parser runs.
        env.getApiManager().executeMethodCall(call, UsersParser)
    }

    /** Reads a "response" array of users. */
    object UsersParser : VKApiResponseParser<List<User>> {
        override fun parse(response: String): List<User> {
            // Throws if response is not an array; an empty array gives an empty list.
            val array = JSONObject(response).getJSONArray("response")
            return (0 until array.length()).map { User.parse(array.getJSONObject(it)) }
        }
    }
}
