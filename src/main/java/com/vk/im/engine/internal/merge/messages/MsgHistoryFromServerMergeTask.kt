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
            // Runs in one transaction, so no other write comes between the lookup and the put.
            it.getMsgStorage().getMsgByVkId(msg.vkId)?.let { stored -> keepLocalIds(stored, msg) }
            it.getMsgStorage().putMsg(msg)
        }
    }

    private fun keepLocalIds(from: MsgFromUser, to: MsgFromUser) {
        to.localId = from.localId
        // zip pairs attaches by position and stops at the shorter list. Extra new attaches keep 0
        // and get fresh ids on put.
        to.attachList.zip(from.attachList) { attach, storedAttach ->
            attach.localId = storedAttach.localId
            if (attach is AttachAudioMsg && storedAttach is AttachAudioMsg) attach.isTranscriptShown = storedAttach.isTranscriptShown
            if (attach is AttachWall && storedAttach is AttachWall) attach.isViewed = storedAttach.isViewed
        }
        // Forwarded messages are matched by position too, to any depth.
        to.fwdList.zip(from.fwdList) { fwd, storedFwd -> keepLocalIds(storedFwd, fwd) }
    }
}
