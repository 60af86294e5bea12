/*
 * Handles timeout messages from VkSnackbarManager's main-looper handler. A MESSAGE_WHAT_TIMEOUT
 * message carries its record and is passed to onTimeout, and any other code is left unhandled.
 */
package com.vk.core.dialogs.snackbar

import android.os.Handler
import android.os.Message

internal const val MESSAGE_WHAT_TIMEOUT = 0

internal object MessageCallback : Handler.Callback {
    override fun handleMessage(message: Message): Boolean {
        return when (message.what) {
            MESSAGE_WHAT_TIMEOUT -> {
                VkSnackbarManager.onTimeout(message.obj as VkSnackbarManager.VkSnackbarRecord)
                true
            }
            else -> false
        }
    }
}
