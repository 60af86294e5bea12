/*
 * Holds a dialog together with its invite link as text.
 */
package com.vk.im.engine.models.chats

import com.vk.im.engine.models.dialogs.Dialog

class ChatInviteLink(val dialog: Dialog, val link: String)
