/*
 * Sets a wall attach's viewed flag, stores the attach and emits an OnAttachUpdateEvent. The return
 * value tells the caller whether anything changed.
 */
package com.vk.im.engine.commands.attaches

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnAttachUpdateEvent
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.models.attaches.AttachWall

class UpdateAttachWallViewedStatusCmd(
        private val attach: AttachWall,
        private val isViewed: Boolean
) : BaseImEngineCmd<Boolean>() {

    override fun onExecute(env: ImEnvironment): Boolean {
        // When the flag already matches, there is no storage write and no event, and the result is
        // false.
        return if (attach.isViewed() != isViewed) {
            val attachesStorage = env.getStorageManager().getMsgStorage()
            // The passed-in attach object itself is changed, so the caller's reference sees the
            // new flag.
            attach.setViewed(isViewed)
            attachesStorage.putAttach(attach)
            env.emitEvent(this, OnAttachUpdateEvent(attach, changerTag = null))
            true
        } else {
            false
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is UpdateAttachWallViewedStatusCmd) return false

        // Equality depends on AttachWall's own equals.
        if (attach != other.attach) return false
        if (isViewed != other.isViewed) return false

        return true
    }

    override fun hashCode(): Int {
        var result = attach.hashCode()
        result = 31 * result + (if (isViewed) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "UpdateAttachWallViewedStatusCmd(attach=$attach, isViewed=$isViewed)"
    }

}
