package com.vk.im.engine.models.messages

import com.vk.im.engine.models.attaches.Attach

/**
 * A message; vkId is 0 while it exists only locally.
 */
class MsgFromUser(
    var localId: Int,
    val vkId: Int,
    val dialogId: Int,
    val fromId: Int,
    val text: String,
    val attachList: MutableList<Attach> = mutableListOf(),
    val fwdList: List<MsgFromUser> = emptyList()
) {

    /**
     * Any nonzero vkId, negative included, counts as not local.
     */
    fun isLocal(): Boolean = vkId == 0

    /** The first attach that matches; deep also looks into forwarded messages. */
    fun findAttach(predicate: (Attach) -> Boolean, deep: Boolean): Attach? =
        attachList.firstOrNull(predicate) ?: if (deep) fwdList.firstNotNullOfOrNull { it.findAttach(predicate, true) } else null

    /**
     * Matches by localId, in this message and in every forwarded one; every match is replaced, and
     * no match changes nothing.
     */
    fun replaceAttach(attach: Attach) {
        attachList.replaceAll { if (it.localId == attach.localId) attach else it }
        fwdList.forEach { it.replaceAttach(attach) }
    }
}
