/*
 * Builds one messages.getInviteLink request for a peer, with reset set from invalidate, and
 * returns the link string from the response object.
 */
package com.vk.im.engine.internal.api_commands.messages

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.internal.ImApiManager
import com.vk.im.engine.internal.api_commands.ApiCommand
import org.json.JSONObject

/**
 * The invite link of a chat; invalidate asks the server for a new one.
 */
class MessagesGetInviteLinkApiCmd(
    private val dialogId: Int,
    private val invalidate: Boolean,
    private val awaitNetwork: Boolean
) : ApiCommand<String>() {

    override fun onExecute(manager: ImApiManager): String {
        val call = MethodCall.Builder()
            .method("messages.getInviteLink")
            .param("peer_id", dialogId.toString())
            .boolParam("reset", invalidate)
            .awaitNetwork(awaitNetwork)
            .build()
        // Throws if response or link is absent; error answers are thrown earlier, by the manager.
        return manager.executeMethodCall(call, VKApiResponseParser { JSONObject(it).getJSONObject("response").getString("link") })
    }
}
