package com.vk.im.engine.internal.storage.delegates.buttons

import com.vk.im.engine.models.conversations.BotKeyboard2

/**
 * The bots' keyboards, one a dialog.
 */
class ButtonsStorageManager(private val lock: Any) {

    private val keyboards = LinkedHashMap<Int, BotKeyboard2>()

    fun getKeyboards(): List<BotKeyboard2> = synchronized(lock) { keyboards.values.toList() }

    fun put(keyboard: BotKeyboard2) = synchronized(lock) { keyboards[keyboard.dialogId] = keyboard }

    fun clear() = synchronized(lock) { keyboards.clear() }
}
