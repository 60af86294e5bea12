/*
 * Asks the server for the transcript of one audio-message attach and stores or re-requests it. The
 * message is read from local storage first; a local user message, a missing message or a missing
 * audio attach ends the command with no server call. Otherwise the message is fetched again by its
 * vkId: a finished transcript is merged into the database and announced, and anything else sends a
 * recognition request and replaces any pending delayed failure job for the message. Equality and
 * hashing cover all four constructor values.
 */
package com.vk.im.engine.commands.attaches

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetByIdApiCmd
import com.vk.im.engine.internal.api_commands.messages.RecogniseAudioMessageApiCmd
import com.vk.im.engine.internal.jobs.msg.MsgFailAudioTranscriptWithDelayJob
import com.vk.im.engine.internal.merge.messages.MsgHistoryFromServerMergeTask
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.utils.collection.intListOf

/**
 * Request transcription of audio msg from server.
 *
 * @param msgLocalId local id of the msg
 * @param attachLocalId local id of the attach in the msg
 * @param awaitNetwork passed on to the api requests
 */
class RequestAudioMsgTranscriptionCmd(
        private val msgLocalId: Int,
        private val attachLocalId: Int,
        private val awaitNetwork: Boolean = true,
        private val changerTag: Any? = null
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        // get the msg from storage
        val msgActual = env.getStorageManager().getMsgStorage().getMsgByLocalId(msgLocalId)
        // A user message for which isLocal() is true returns here, before the attach lookup and
        // any server request.
        if(msgActual is MsgFromUser  &&
                msgActual.isLocal()) {
           return
        }
        // deep = true also searches nested attaches; the safe cast gives null when the attach with
        // this local id is not an audio message.
        val attachActual: AttachAudioMsg? = msgActual?.findAttach({ it.localId == attachLocalId }, deep = true) as? AttachAudioMsg
        // A null msgActual also fails the `is` check, so a missing message ends the command here
        // too.
        if (msgActual !is MsgFromUser || attachActual == null) {
            return
        }

        // ask server about a transcription
        val msgFromServer = env.getApiManager().execute(MessagesGetByIdApiCmd(intListOf(msgActual.vkId), awaitNetwork, env.languageCode))[msgActual.vkId]
        // The server copy is matched by getId() of the stored attach, not by its local id.
        val attachFromServer = msgFromServer
                ?.findAttach({ it is AttachAudioMsg && it.getId() == attachActual.getId() }, deep = true)
                        as? AttachAudioMsg

        // Only a finished transcript is merged; a non-null attachFromServer already implies
        // msgFromServer is non-null, and the explicit check lets the compiler treat it as
        // non-null.
        if (attachFromServer != null && attachFromServer.isTranscriptDone() && msgFromServer != null) {
            // got transcription
            // update msg in DB
            MsgHistoryFromServerMergeTask(msgFromServer).execute(env)
            // notify about changes
            env.getEventNotifier().notifyMsgUpdate(changerTag, msgFromServer)
        } else {
            // no transcription yet - request recognition and schedule the fail job
            env.getApiManager().execute(RecogniseAudioMessageApiCmd(
                    msgActual.vkId,
                    attachActual.getOwnerId(),
                    attachActual.id,
                    awaitNetwork))
            // Older fail jobs for this message are cancelled before a new one is submitted, so
            // repeated requests restart the delay instead of stacking jobs.
            env.getJobManager().cancelJobs { it is MsgFailAudioTranscriptWithDelayJob && it.getMsgLocalId() == msgLocalId }
            val token = env.getTokenProvider().getToken()
            // The job gets the token read at this moment.
            val job = MsgFailAudioTranscriptWithDelayJob(msgLocalId, attachLocalId, token)
            env.getJobManager().submitJob(job)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is RequestAudioMsgTranscriptionCmd) return false

        if (msgLocalId != other.msgLocalId) return false
        if (attachLocalId != other.attachLocalId) return false
        if (awaitNetwork != other.awaitNetwork) return false
        if (changerTag != other.changerTag) return false

        return true
    }

    /**
     * Example: msgLocalId 1, attachLocalId 2, awaitNetwork true and a null changerTag give 1, then
     * 33, then 1024, then 31744.
     */
    override fun hashCode(): Int {
        var result = msgLocalId
        result = 31 * result + attachLocalId
        result = 31 * result + (if (awaitNetwork) 1 else 0)
        result = 31 * result + (changerTag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RequestAudioMsgTranscriptionCmd(msgLocalId=$msgLocalId, attachLocalId=$attachLocalId, awaitNetwork=$awaitNetwork, changerTag=$changerTag)"
    }

}
