/*
 * Puts two loading bot keyboards into the shared environment's button store, runs the command, and
 * expects each keyboard's loading flag cleared and the store emptied.
 */
package com.vk.im.engine.i.d

import com.vk.im.engine.ImEngineEnvironment
import com.vk.im.engine.models.conversations.BotKeyboard
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BotBtnDisableAllLoadersCmdTest {

    @Test
    fun loadersAreTurnedOffAndStoreCleared() {
        val env = ImEngineEnvironment.instance
        val keyboards = listOf(BotKeyboard(1, true), BotKeyboard(2, true))
        keyboards.forEach { env.storage.buttons().put(it) }
        env.executeCommand(BotBtnDisableAllLoadersCmd())
        // Checks the same objects that were put into the store, so the command is expected to
        // change them in place.
        assertFalse(keyboards.any { it.isLoading })
        assertTrue(env.storage.buttons().getKeyboards().isEmpty())
    }
}
