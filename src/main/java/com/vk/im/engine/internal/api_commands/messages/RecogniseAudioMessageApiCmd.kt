/*
 * Sends one messages.recogniseAudioMessage request naming the message, owner and voice-message
 * ids, and returns nothing. The transcript itself is not read here.
 */
package com.vk.im.engine.internal.api_commands.messages

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.internal.ImApiManager
import com.vk.im.engine.internal.api_commands.ApiCommand

/**
 * Asks the server to make the transcript of a voice message.
 */
class RecogniseAudioMessageApiCmd(
    private val msgVkId: Int,
    private val ownerId: Int,
    private val audioMsgId: Int,
    private val awaitNetwork: Boolean
) : ApiCommand<Unit>() {

    override fun onExecute(manager: ImApiManager) {
        val call = MethodCall.Builder()
            .method("messages.recogniseAudioMessage")
            .param("message_id", msgVkId.toString())
            .param("owner_id", ownerId.toString())
            .param("audio_message_id", audioMsgId.toString())
            .awaitNetwork(awaitNetwork)
            .build()
        // The empty parser drops the body, so success only means no error answer was thrown.
        manager.executeMethodCall(call, VKApiResponseParser { })
    }
}
