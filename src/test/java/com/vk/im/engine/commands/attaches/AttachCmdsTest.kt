/*
 * Tests commands on message attachments through the shared engine environment, with messages
 * seeded both on the local server and in local message storage. A voice message is added on the
 * server with a transcript state, then mirrored locally under the returned server id with no
 * transcript, so commands have to fetch or request the transcript. The tests cover merging a
 * finished transcript, requesting a missing one and failing it through a delayed job, leaving the
 * server alone for local-only messages, and storing a wall attachment's viewed flag only when it
 * changes. Events are captured with a test observer set up before each command runs.
 */
package com.vk.im.engine.commands.attaches

import com.vk.im.engine.ImTestEnv
import com.vk.im.engine.commands.contacts.RecentDialogsClearCmd
import com.vk.im.engine.events.OnAttachUpdateEvent
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.internal.jobs.msg.MsgFailAudioTranscriptWithDelayJob
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.messages.MsgFromUser
import localserver.im
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttachCmdsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and token.
     */
    private val testEnv = ImTestEnv()
    private val env = testEnv.env
    private val msgs = env.storage.getMsgStorage()

    @After
    fun close() = testEnv.close()

    /**
     * Returns the new server message's id; peer and sender are 7, with one audio message, id 50
     * and owner 7, whose transcript is hi in the given state.
     */
    private fun serverVoiceMsg(state: String) = testEnv.server.im.addMessage(JSONObject().put("peer_id", 7).put("from_id", 7)
        .put("attachments", JSONArray().put(JSONObject().put("type", "audio_message").put("audio_message",
            JSONObject().put("id", 50).put("owner_id", 7).put("transcript", "hi").put("transcript_state", state)))))

    /**
     * The local copy links to the server message through vkId and starts with no transcript; with
     * vkId 0 the test below expects no server request.
     */
    private fun localVoiceMsg(vkId: Int) =
        MsgFromUser(0, vkId, 7, 7, "", mutableListOf(AttachAudioMsg(50, 7, "", AttachAudioMsg.TRANSCRIPT_NONE))).also { msgs.putMsg(it) }

    @Test
    fun finishedTranscriptIsMergedAndNotified() {
        val msg = localVoiceMsg(serverVoiceMsg("done"))
        // Read after putMsg has stored the message.
        val attachLocalId = msg.attachList[0].localId
        val events = env.events.test()
        env.executeCommand(RequestAudioMsgTranscriptionCmd(msg.localId, attachLocalId))
        val attach = msgs.getAttachByLocalId(attachLocalId) as AttachAudioMsg
        assertEquals("hi", attach.transcript)
        assertTrue(attach.isTranscriptDone)
        // Exactly one event is posted, a message update for this message.
        assertEquals(msg.localId, (events.values().single() as OnMsgUpdateEvent).msgLocalId)
    }

    @Test
    fun shownMissingTranscriptIsRequestedThenFailsAfterDelay() {
        val vkId = serverVoiceMsg("")
        val msg = localVoiceMsg(vkId)
        val attachLocalId = msg.attachList[0].localId
        // get() waits only for the show command itself.
        env.submitCommand(ShowAudioMsgTranscriptCmd(msg.localId, 7, attachLocalId)).get()
        // the request that the command submitted runs on the same queue, before this one
        env.submitCommand(RecentDialogsClearCmd()).get()
        val attach = msgs.getAttachByLocalId(attachLocalId) as AttachAudioMsg
        assertTrue(attach.isTranscriptShown)
        assertEquals(AttachAudioMsg.TRANSCRIPT_IN_PROGRESS, attach.transcriptState)
        // The server's copy of the attachment has also moved to in_progress.
        val serverAttach = testEnv.server.im.messages[vkId]!!.getJSONArray("attachments").getJSONObject(0).getJSONObject("audio_message")
        assertEquals("in_progress", serverAttach.getString("transcript_state"))

        // This direct run leaves the state in progress; running the single pending job of this
        // type afterwards sets the error state.
        MsgFailAudioTranscriptWithDelayJob(msg.localId, attachLocalId, "another session").onRun(env)
        assertEquals(AttachAudioMsg.TRANSCRIPT_IN_PROGRESS, attach.transcriptState)
        (env.jobs.getPendingJobs().single() as MsgFailAudioTranscriptWithDelayJob).onRun(env)
        assertEquals(AttachAudioMsg.TRANSCRIPT_ERROR, attach.transcriptState)
    }

    @Test
    fun localOnlyMsgAsksTheServerNothing() {
        val msg = localVoiceMsg(0)
        // Clears the server's request log, so only requests made by the command are counted.
        testEnv.server.requests.clear()
        env.executeCommand(RequestAudioMsgTranscriptionCmd(msg.localId, msg.attachList[0].localId))
        assertTrue(testEnv.server.requests.isEmpty())
        // No job is queued either.
        assertTrue(env.jobs.getPendingJobs().isEmpty())
    }

    @Test
    fun wallViewedFlagIsStoredOnceChanged() {
        val stored = AttachWall(1, 7)
        msgs.putMsg(MsgFromUser(0, 3, 7, 7, "", mutableListOf(stored)))
        // A separate object that carries only the stored attachment's localId, so the viewed check
        // below reads the stored copy, not this object.
        val attach = AttachWall(1, 7).apply { localId = stored.localId }
        val events = env.events.test()
        // Returns true when the flag changes and false on a repeat with the same value; only one
        // event is posted across both calls.
        assertTrue(env.executeCommand(UpdateAttachWallViewedStatusCmd(attach, true)))
        assertFalse(env.executeCommand(UpdateAttachWallViewedStatusCmd(attach, true)))
        assertTrue((msgs.getAttachByLocalId(stored.localId) as AttachWall).isViewed)
        assertEquals(attach, (events.values().single() as OnAttachUpdateEvent).attach)
    }
}
