package com.vk.im.engine.models.conversations

/**
 * A bot's keyboard in a dialog, with the loader shown while a button's action runs.
 */
class BotKeyboard(val dialogId: Int, var isLoading: Boolean = false)
