/*
 * Hands the ids and source to the dialog entity storage, which decides which ids to fetch. The
 * lambda runs only with the ids still to load, turns one conversations request into Dialog
 * objects, and the storage keeps them.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.core.extensions.join
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.dialogs.Dialog
import org.json.JSONObject

/**
 * Dialogs by id from the storage, and from the server (messages.getConversationsById) as the source says.
 */
class DialogsGetByIdCmd(private val args: DialogsGetByIdArgs) : BaseImEngineCmd<EntityIntMap<Dialog>>() {

    override fun onExecute(env: ImEnvironment): EntityIntMap<Dialog> = env.storage.dialogs().load(args.ids, args.source) { missing ->
        val call = MethodCall.Builder()
            .method("messages.getConversationsById")
            .param("peer_ids", missing.join(","))
            .awaitNetwork(args.awaitNetwork)
            .build()
        // Each item must have peer_id; a missing title becomes null. Example: items
        // [{peer_id:5,title:"A"}] give Dialog(5, "A").
        env.getApiManager().executeMethodCall(call, VKApiResponseParser { response ->
            val items = JSONObject(response).getJSONObject("response").getJSONArray("items")
            (0 until items.length()).map { items.getJSONObject(it) }.map { Dialog(it.getInt("peer_id"), it.optString("title", null)) }
        })
    }
}
