/*
 * Tests chat creation and invite links through the engine environment against the local server.
 * Chats are read back from the server's records to check a title made from cached member names,
 * the member list, an uploaded avatar, and the error kept when the avatar file is missing. Invite
 * links are checked to stay the same unless a new one is asked for.
 */
package com.vk.im.engine.commands.chats

import com.vk.im.engine.ImTestEnv
import com.vk.im.engine.ImTestEnv.Companion.ME
import com.vk.im.engine.models.users.User
import java.io.File
import java.io.FileNotFoundException
import localserver.im
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatCmdsTest {
    private val testEnv = ImTestEnv()
    private val env = testEnv.env

    @After
    fun close() = testEnv.close()

    /**
     * The server keys its chats by the returned chatId less 2000000000; for example, chatId
     * 2000000001 looks up key 1.
     */
    private fun serverChat(result: CreateChatCmd.CreateChatResult) = testEnv.server.im.chats[result.chatId - 2000000000]!!

    @Test
    fun chatWithoutNameIsNamedAfterThreeCachedMembers() {
        env.storage.users().put((1..5).map { User(it, "U$it", "X") })
        // An empty title with five cached members gives a title from the first three members other
        // than ME: U2 X, U3 X, U4 X.
        val result = env.executeCommand(CreateChatCmd("", "", listOf(ME, 2, 3, 4, 5), false, true))
        val chat = serverChat(result)
        assertEquals("U2 X, U3 X, U4 X", chat.title)
        // The member list includes ME, in the given order.
        assertEquals(listOf(ME, 2, 3, 4, 5), chat.members)
        assertNull(result.error)
    }

    @Test
    fun avatarIsSetAndItsFailureKept() {
        val file = File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val result = env.executeCommand(CreateChatCmd("Team", file.path, listOf(2), false, true))
        assertNull(result.error)
        assertArrayEquals(byteArrayOf(1, 2, 3), serverChat(result).photo)

        // A missing avatar file does not stop creation: the chat still exists with its title, and
        // the error comes back as FileNotFoundException.
        val failed = env.executeCommand(CreateChatCmd("Team", file.path + ".missing", listOf(2), false, true))
        assertTrue(failed.error is FileNotFoundException)
        assertEquals("Team", serverChat(failed).title)
    }

    @Test
    fun inviteLinkComesWithItsDialog() {
        val chatId = env.executeCommand(CreateChatCmd("Team", "", listOf(2), false, true)).chatId
        val link = env.executeCommand(ChatLoadInviteLinkCmd(chatId, false, true, null))
        assertEquals("Team", link.dialog.title)
        assertEquals(testEnv.server.im.chats[chatId - 2000000000]!!.link, link.link)
        // Asking again with false as the second argument returns the same link, while true yields
        // a different one.
        assertEquals(link.link, env.executeCommand(ChatLoadInviteLinkCmd(chatId, false, true, null)).link)
        assertNotEquals(link.link, env.executeCommand(ChatLoadInviteLinkCmd(chatId, true, true, null)).link)
    }
}
