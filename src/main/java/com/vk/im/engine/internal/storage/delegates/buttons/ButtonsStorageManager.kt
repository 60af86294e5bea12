/*
 * Keeps one keyboard per dialog id, in insertion order, under the shared lock. Putting a keyboard
 * replaces the one stored for its dialog.
 */
package com.vk.im.engine.internal.storage.delegates.buttons

import com.vk.im.engine.models.conversations.BotKeyboard

/**
 * The bots' keyboards, one a dialog.
 */
class ButtonsStorageManager(private val lock: Any) {

    private val keyboards = LinkedHashMap<Int, BotKeyboard>()

    /**
     * Returns a copy, so callers can iterate it without the lock.
     */
    fun getKeyboards(): List<BotKeyboard> = synchronized(lock) { keyboards.values.toList() }

    fun put(keyboard: BotKeyboard) = synchronized(lock) { keyboards[keyboard.dialogId] = keyboard }

    fun clear() = synchronized(lock) { keyboards.clear() }
}
