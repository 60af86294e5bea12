/*
 * Marks an audio-message transcript as shown and starts a server request when no transcript exists
 * yet. The check and the changes to the attach run inside one storage transaction and set two
 * local flags. Those flags are read only after the transaction block. Then a message update is
 * announced and, if needed, a RequestAudioMsgTranscriptionCmd is submitted.
 */
package com.vk.im.engine.commands.attaches

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.models.attaches.AttachAudioMsg

class ShowAudioMsgTranscriptCmd(
        private val msgLocalId: Int,
        private val dialogId: Int,
        private val attachLocalId: Int) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        // Both flags are written inside the transaction lambda and read after it returns.
        var needShowTranscript = false
        var isUpdated = false
        env.getStorageManager().runInTransaction {
            // get the attach
            val attach = it.getMsgStorage().getAttachByLocalId(attachLocalId)
            // A non-audio attach, or a transcript that is already shown, changes nothing and
            // triggers no notification.
            if (attach is AttachAudioMsg && !attach.isTranscriptShown()) {
                if(attach.isTranscriptMissing()) {
                    // the transcript has to be requested from server
                    needShowTranscript = true
                    // The state is set to in progress before the request command is submitted, so
                    // the stored attach already reflects the pending request.
                    attach.setTranscriptState(AttachAudioMsg.TRANSCRIPT_IN_PROGRESS)
                }
                isUpdated = true
                attach.setTranscriptShown(true)
                env.getStorageManager().getMsgStorage().putAttach(attach)
            }
        }
        // notify if the attach has changed
        if(isUpdated) {
            env.getEventNotifier().notifyMsgUpdateByLocalId(null, msgLocalId)
        }
        if(needShowTranscript) {
            // The follow-up command uses the defaults: awaitNetwork true and a null changerTag.
            env.submitCommand(
                    RequestAudioMsgTranscriptionCmd(
                    msgLocalId,
                    attachLocalId
            )
            )
        }
    }

    fun getAttachLocalId() = attachLocalId

    /**
     * dialogId takes part in equality and hashing even though onExecute never reads it.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ShowAudioMsgTranscriptCmd) return false

        if (msgLocalId != other.msgLocalId) return false
        if (dialogId != other.dialogId) return false
        if (attachLocalId != other.attachLocalId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = msgLocalId
        result = 31 * result + dialogId
        result = 31 * result + attachLocalId
        return result
    }

    override fun toString(): String {
        return "ShowAudioMsgTranscriptCmd(msgLocalId=$msgLocalId, dialogId=$dialogId, attachLocalId=$attachLocalId)"
    }

}
