package com.vk.im.engine.internal.merge.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.messages.MsgFromUser

/**
 * Stores a message from the server in place of the stored one of the same vkId, keeping the local ids of the
 * message and of its attaches (matched in order), and what only the device knows: a transcript shown, a wall post viewed.
 */
class MsgHistoryFromServerMergeTask(private val msg: MsgFromUser) {

    fun execute(env: ImEnvironment) {
        env.getStorageManager().runInTransaction {
            it.getMsgStorage().getMsgByVkId(msg.vkId)?.let { stored -> keepLocalIds(stored, msg) }
            it.getMsgStorage().putMsg(msg)
        }
    }

    private fun keepLocalIds(from: MsgFromUser, to: MsgFromUser) {
        to.localId = from.localId
        to.attachList.zip(from.attachList) { a, b ->
            a.localId = b.localId
            if (a is AttachAudioMsg && b is AttachAudioMsg) a.isTranscriptShown = b.isTranscriptShown
            if (a is AttachWall && b is AttachWall) a.isViewed = b.isViewed
        }
        to.fwdList.zip(from.fwdList) { a, b -> keepLocalIds(b, a) }
    }
}
