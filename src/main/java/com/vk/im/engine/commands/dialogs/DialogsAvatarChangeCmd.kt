/*
 * Reads the whole image into memory and sends it Base64-encoded as one request parameter. The
 * answer's body is ignored.
 */
package com.vk.im.engine.commands.dialogs

import android.net.Uri
import android.util.Base64
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import java.io.File

/**
 * Sets a chat's photo (messages.setChatPhoto) from an image file, given as a path or a file URI.
 */
class DialogsAvatarChangeCmd(
    private val dialogId: Int,
    private val avatar: String,
    private val awaitNetwork: Boolean
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        val bytes = File(Uri.parse(avatar).path ?: avatar).readBytes()
        val call = MethodCall.Builder()
            .method("messages.setChatPhoto")
            .param("peer_id", dialogId.toString())
            .param("photo", Base64.encodeToString(bytes, Base64.NO_WRAP))
            .awaitNetwork(awaitNetwork)
            .build()
        // The parser returns Unit, so only an error answer, thrown by the manager, reaches the
        // caller.
        env.getApiManager().executeMethodCall(call, VKApiResponseParser { })
    }
}
