package com.vk.im.engine.internal.jobs.msg

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.jobs.ImJob
import com.vk.im.engine.models.attaches.AttachAudioMsg

/**
 * Gives up on a requested transcript: if it is not done when the delay is over, and the session is the
 * one that asked, the attach's transcript is marked failed and the message update notified.
 */
class MsgFailAudioTranscriptWithDelayJob(
    private val msgLocalId: Int,
    private val attachLocalId: Int,
    private val token: String?
) : ImJob() {

    /**
     * Lets callers pick the jobs of one message, e.g. for cancelJobs.
     */
    fun getMsgLocalId() = msgLocalId

    override fun getDelayMs(): Long = DELAY_MS

    override fun onRun(env: ImEnvironment) {
        // A changed session, including a null token after sign-out, skips the job.
        if (env.getTokenProvider().getToken() != token) return
        val failed = env.getStorageManager().runInTransaction {
            val attach = it.getMsgStorage().getAttachByLocalId(attachLocalId)
            // A done transcript stays done. None, in progress or error all become error.
            if (attach is AttachAudioMsg && !attach.isTranscriptDone()) {
                attach.transcriptState = AttachAudioMsg.TRANSCRIPT_ERROR
                it.getMsgStorage().putAttach(attach)
                true
            } else {
                false
            }
        }
        // Notifies outside the transaction, and only when something changed.
        if (failed) env.getEventNotifier().notifyMsgUpdateByLocalId(null, msgLocalId)
    }

    companion object {
        /**
         * One minute.
         */
        const val DELAY_MS = 60_000L
    }
}
