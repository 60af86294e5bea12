/*
 * Sends one messages.getById request for all ids, in the given language, and turns each item into
 * a MsgFromUser keyed by its server id. Parsing recurses through forwarded messages and keeps only
 * audio-message and wall attachments. Transcript state text is mapped to the AttachAudioMsg codes.
 */
package com.vk.im.engine.internal.api_commands.messages

import android.util.SparseArray
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.core.extensions.join
import com.vk.im.engine.internal.ImApiManager
import com.vk.im.engine.internal.api_commands.ApiCommand
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.messages.MsgFromUser
import org.json.JSONArray
import org.json.JSONObject

/**
 * The server's messages of the given ids, by id.
 */
class MessagesGetByIdApiCmd(
    private val ids: List<Int>,
    private val awaitNetwork: Boolean,
    private val languageCode: String
) : ApiCommand<SparseArray<MsgFromUser>>() {

    override fun onExecute(manager: ImApiManager): SparseArray<MsgFromUser> {
        val call = MethodCall.Builder()
            .method("messages.getById")
            .param("message_ids", ids.join(","))
            .param("lang", languageCode)
            .awaitNetwork(awaitNetwork)
            .build()
        return manager.executeMethodCall(call, VKApiResponseParser { response ->
            val items = JSONObject(response).getJSONObject("response").getJSONArray("items")
            // An id that repeats keeps its last item, since put replaces. Example: items with ids
            // 7 and 9 give keys 7 and 9.
            SparseArray<MsgFromUser>().apply { objects(items).map(::parseMsg).forEach { put(it.vkId, it) } }
        })
    }

    /**
     * The local id starts at 0, so the message storage assigns one when the message is put. Text,
     * attachments and forwards are optional, but a missing id, peer_id or from_id throws.
     */
    private fun parseMsg(json: JSONObject): MsgFromUser = MsgFromUser(
        0,
        json.getInt("id"),
        json.getInt("peer_id"),
        json.getInt("from_id"),
        json.optString("text"),
        objects(json.optJSONArray("attachments")).mapNotNull(::parseAttach).toMutableList(),
        objects(json.optJSONArray("fwd_messages")).map(::parseMsg)
    )

    private fun parseAttach(json: JSONObject): Attach? {
        val type = json.getString("type")
        // The body sits under a key named by the type, as in {type:"wall", wall:{id:1,
        // owner_id:2}}; a missing body throws even for types that would be dropped.
        val body = json.getJSONObject(type)
        return when (type) {
            "audio_message" -> AttachAudioMsg(body.getInt("id"), body.getInt("owner_id"), body.optString("transcript"), transcriptState(body.optString("transcript_state")))
            "wall" -> AttachWall(body.getInt("id"), body.getInt("owner_id"))
            else -> null
        }
    }

    /**
     * Unknown or empty states fall back to TRANSCRIPT_NONE.
     */
    private fun transcriptState(state: String) = when (state) {
        "done" -> AttachAudioMsg.TRANSCRIPT_DONE
        "in_progress" -> AttachAudioMsg.TRANSCRIPT_IN_PROGRESS
        "error" -> AttachAudioMsg.TRANSCRIPT_ERROR
        else -> AttachAudioMsg.TRANSCRIPT_NONE
    }

    /**
     * A null array gives an empty list; the !! only runs when the length came from a non-null
     * array.
     */
    private fun objects(array: JSONArray?): List<JSONObject> = (0 until (array?.length() ?: 0)).map { array!!.getJSONObject(it) }
}
