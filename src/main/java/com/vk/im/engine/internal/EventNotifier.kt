/*
 * Wraps message changes into OnMsgUpdateEvent and hands them to env.submit with itself as sender.
 * Both methods post one event keyed by local id.
 */
package com.vk.im.engine.internal

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.models.messages.MsgFromUser

/**
 * Posts the engine's update events.
 */
class EventNotifier(private val env: ImEnvironment) {

    fun notifyMsgUpdateByLocalId(changerTag: Any?, msgLocalId: Int) {
        env.submit(this, OnMsgUpdateEvent(changerTag, msgLocalId))
    }

    fun notifyMsgUpdate(changerTag: Any?, msg: MsgFromUser) {
        notifyMsgUpdateByLocalId(changerTag, msg.localId)
    }
}
