package com.vk.im.engine.i.d

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.models.conversations.BotKeyboard

/**
 * Shows or hides a bot keyboard's loader and stores the keyboard.
 */
class BotBtnLoadingUpdateCmd(
    private val keyboard: BotKeyboard,
    private val isLoading: Boolean,
    private val changerTag: Any? = null
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        // Changes the keyboard object itself, so anyone holding it sees the flag at once.
        keyboard.isLoading = isLoading
        // Replaces the stored keyboard of its dialog.
        env.storage.buttons().put(keyboard)
    }
}
