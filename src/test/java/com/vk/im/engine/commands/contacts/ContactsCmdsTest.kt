/*
 * Tests contact, recent-dialog and hint commands through the engine environment against the local
 * server. Recent dialogs are kept most recent first and capped, new contacts are hidden locally
 * and reported to the server, and the sync state is stored with an event. Hints and hint dialogs
 * are loaded from the server into the cache, with Source choosing among network, cache and actual.
 */
package com.vk.im.engine.commands.contacts

import com.vk.im.engine.ImTestEnv
import com.vk.im.engine.ImTestEnv.Companion.ME
import com.vk.im.engine.commands.chats.CreateChatCmd
import com.vk.im.engine.events.OnContactsSyncStateChangedEvent
import com.vk.im.engine.events.OnHintsUpdateEvent
import com.vk.im.engine.events.OnProfilesUpdateEvent
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.contacts.Contact
import com.vk.im.engine.models.contacts.ContactSyncState
import com.vk.im.engine.models.users.User
import localserver.im
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactsCmdsTest {
    private val testEnv = ImTestEnv()
    private val env = testEnv.env
    private val search = env.storage.search()
    private val contacts = env.storage.contacts()

    @After
    fun close() = testEnv.close()

    @Test
    fun recentDialogsAreMostRecentFirstWithinTheLimit() {
        env.executeCommand(AddDialogsToRecentCmd(listOf(1, 2, 3)))
        // Adding 3 again moves it to the front without a duplicate: 1, 2, 3 followed by 3, 4 gives
        // 4, 3, 2, 1.
        env.executeCommand(AddDialogsToRecentCmd(listOf(3, 4)))
        assertEquals(listOf(4, 3, 2, 1), search.dialogs().ids)
        // After adding 1 to 30, only the latest 20 are kept: 30 down to 11.
        env.executeCommand(AddDialogsToRecentCmd((1..30).toList()))
        assertEquals((30 downTo 11).toList(), search.dialogs().ids)
        env.executeCommand(RecentDialogsClearCmd())
        assertTrue(search.dialogs().ids.isEmpty())
    }

    @Test
    fun newContactsAreHidden() {
        // A null argument still hides new local contacts.
        env.executeCommand(ContactsHideNewLocalContacts(null))
        assertTrue(contacts.isNewHidden())

        // Both contacts start with their second field true; hiding new contacts for user 2 turns
        // only contact 2's flag false, and one profile update event carries it.
        contacts.putContacts(listOf(Contact(2, true), Contact(3, true)))
        val events = env.events.test()
        env.executeCommand(ContactsHideNewVkContacts(listOf(User(2, "A", "X")), "tag"))
        assertEquals(listOf(Contact(2, false), Contact(3, true)), listOf(2, 3).map { contacts.getContacts(listOf(it))[it] })
        assertEquals(Contact(2, false), (events.values().single() as OnProfilesUpdateEvent).contacts[2])
        val deadline = System.currentTimeMillis() + 5000 // the job runs in the background
        // Polls every 20 ms until the server records ME or the 5 s deadline passes.
        while (ME !in testEnv.server.im.newContactsSeenBy && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(ME in testEnv.server.im.newContactsSeenBy)
    }

    @Test
    fun syncStateIsStoredAndNotified() {
        val events = env.events.test()
        env.executeCommand(ContactsSetSyncStateCmd(ContactSyncState.SYNCED))
        assertEquals(ContactSyncState.SYNCED, contacts.getSyncState())
        assertEquals(ContactSyncState.SYNCED, (events.values().single() as OnContactsSyncStateChangedEvent).state)
    }

    @Test
    fun hintsLeaveOutBlockedUsersAndReloadWhenStale() {
        (2..5).forEach { testEnv.addServerUser(it, "U$it", blocked = it == 4, deactivated = it == 5) }
        env.executeCommand(CreateChatCmd("A", "", listOf(2, 3), false, true))
        env.executeCommand(CreateChatCmd("B", "", listOf(4, 5), false, true))
        // From the network with a limit of 3, the members of the later chat come first and the
        // list is cut to 4, 5, 2.
        assertEquals(listOf(4, 5, 2), env.executeCommand(HintsGetCmd(3, Source.NETWORK)).map { it.id })
        val events = env.events.test()
        // ACTUAL here returns only 2 and 3, leaving out blocked user 4 and deactivated user 5, and
        // posts one hint update with the same ids.
        assertEquals(listOf(2, 3), env.executeCommand(HintsGetCmd(10, Source.ACTUAL)).map { it.id })
        assertEquals(listOf(2, 3), (events.values().single() as OnHintsUpdateEvent).users.map { it.id })
        // Resetting the hints to empty with time 0 empties the cache, and ACTUAL then loads from
        // the server again, now returning all four.
        search.putHints(emptyList(), 0L)
        assertTrue(env.executeCommand(HintsGetCmd(10, Source.CACHE)).isEmpty())
        assertEquals(listOf(4, 5, 2, 3), env.executeCommand(HintsGetCmd(10, Source.ACTUAL)).map { it.id })
    }

    @Test
    fun hintDialogsComeWithTheirProfiles() {
        // The cache is empty before any chat exists.
        assertTrue(env.executeCommand(HintDialogsGetCmd(10, Source.CACHE, true)).dialogs.isEmpty())
        (2..3).forEach { testEnv.addServerUser(it, "U$it") }
        env.executeCommand(CreateChatCmd("A", "", listOf(2, 3), false, true))
        val result = env.executeCommand(HintDialogsGetCmd(10, Source.ACTUAL, true))
        assertEquals(listOf("U2 X", "U3 X"), result.dialogs.map { it.title })
        // profilesInfo.users is keyed by user id.
        assertEquals("U3", result.profilesInfo.users[3].firstName)
    }
}
