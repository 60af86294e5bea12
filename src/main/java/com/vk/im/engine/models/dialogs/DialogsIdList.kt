package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.EntityIntMap

/**
 * The default is an empty list, for which toDialogs gives no dialogs.
 */
data class DialogsIdList(val ids: List<Int> = emptyList()) {

    /** The dialogs of these ids, in this order; ids not found are left out. */
    fun toDialogs(dialogs: EntityIntMap<Dialog>): List<Dialog> = ids.mapNotNull { dialogs.getCached(it) }
}
