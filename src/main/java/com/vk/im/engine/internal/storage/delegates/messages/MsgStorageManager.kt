/*
 * Stores messages under local ids drawn from one counter, which also numbers the attaches of each
 * message and of its forwarded messages. Lookups by server id or by attach local id scan every
 * stored message.
 */
package com.vk.im.engine.internal.storage.delegates.messages

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.MsgFromUser

/**
 * Messages by local id; a message put without local ids gets them here, for itself and its attaches.
 */
class MsgStorageManager(private val lock: Any) {

    private val msgs = LinkedHashMap<Int, MsgFromUser>()
    /**
     * One counter serves messages and attaches, so the ids it hands out are distinct across both;
     * it starts at 0, so the first id is 1.
     */
    private var lastLocalId = 0

    fun getMsgByLocalId(localId: Int): MsgFromUser? = synchronized(lock) { msgs[localId] }

    fun getMsgByVkId(vkId: Int): MsgFromUser? = synchronized(lock) { msgs.values.firstOrNull { it.vkId == vkId } }

    fun putMsg(msg: MsgFromUser) = synchronized(lock) {
        // Zero means unassigned; a message that already has a local id keeps it and overwrites
        // that slot.
        if (msg.localId == 0) msg.localId = ++lastLocalId
        giveLocalIds(msg)
        msgs[msg.localId] = msg
    }

    fun getAttachByLocalId(localId: Int): Attach? = synchronized(lock) {
        msgs.values.firstNotNullOfOrNull { msg -> msg.findAttach({ it.localId == localId }, deep = true) }
    }

    /**
     * The replacement itself is done by each message.
     */
    fun putAttach(attach: Attach) = synchronized(lock) { msgs.values.forEach { it.replaceAttach(attach) } }

    private fun giveLocalIds(msg: MsgFromUser) {
        msg.attachList.filter { it.localId == 0 }.forEach { it.localId = ++lastLocalId }
        msg.fwdList.forEach { giveLocalIds(it) }
    }
}
