/*
 * Loads a chat's dialog and its invite link and returns them together as a ChatInviteLink, running
 * on the network queue. onExecute first runs DialogsGetByIdCmd through the environment to get the
 * dialog, then runs the invite-link API command, and pairs the two results. The loads run one
 * after the other, and an exception from either one propagates, so no partial result is returned.
 * equals, hashCode and toString all cover the four constructor fields, so two commands built with
 * the same arguments compare equal.
 */
package com.vk.im.engine.commands.chats

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.internal.QueueNames
import com.vk.im.engine.internal.api_commands.messages.MessagesGetInviteLinkApiCmd
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.chats.ChatInviteLink
import com.vk.im.engine.models.dialogs.Dialog

class ChatLoadInviteLinkCmd(
    private val dialogId:Int,
    private val invalidate:Boolean,
    private val isAwaitNetwork:Boolean,
    private val changerTag:Any?) : BaseImEngineCmd<ChatInviteLink>() {
    /**
     * Requests the ACTUAL source and then reads the dialog back from the result's cache; the !!
     * throws if dialogId is not in that cache.
     */
    private fun loadDialog(env:ImEnvironment):Dialog {
        val args = DialogsGetByIdArgs(dialogId, Source.ACTUAL, isAwaitNetwork, changerTag)
        val dialogs = env.executeCommand(this, DialogsGetByIdCmd(args))
        return dialogs.getCached(dialogId)!!
    }

    /**
     * invalidate and isAwaitNetwork are passed straight to the API command, and the string it
     * returns is the link itself.
     */
    private fun loadInviteLink(env:ImEnvironment):String {
        val command = MessagesGetInviteLinkApiCmd(
            dialogId, 
            invalidate, 
            isAwaitNetwork)
        return env.getApiManager().executeApiCmd(command)
    }

    override fun
    onExecute(env:ImEnvironment):ChatInviteLink {
        val dialog = loadDialog(env)
        val inviteLink = loadInviteLink(env)
        return ChatInviteLink(
            dialog, 
            inviteLink)
    }

    override fun getQueueName():String {
        return QueueNames.network()
    }

    override fun equals(other:Any?):Boolean{
        if (this === other) 
        return true
        if (other !is ChatLoadInviteLinkCmd) 
        return false
        if (this.dialogId != other.dialogId) 
        return false
        if (this.invalidate != other.invalidate) 
        return false
        if (this.isAwaitNetwork != other.isAwaitNetwork) 
        return false
        if (this.changerTag != other.changerTag) 
        return false
        return true
    }

    override fun 
    hashCode():Int{
        // Combines the same four fields that equals compares, using the usual multiplier of 31; a
        // null changerTag adds 0.
        return ((((dialogId * 31 + invalidate.hashCode()) * 31 + 
        isAwaitNetwork.hashCode()) * 31 + 
        (changerTag?.hashCode() ?: 0)))
    }

    override fun toString():String{
        val sb = StringBuilder()
        sb.append("ChatLoadInviteLinkCmd(" + "dialogId=" + 
        dialogId + ", invalidate=" + 
        invalidate + ", isAwaitNetwork=" + 
        isAwaitNetwork + ", changerTag=" + 
        changerTag + ")")
        return sb.toString()
    }
}
