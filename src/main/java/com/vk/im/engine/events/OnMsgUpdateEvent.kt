/*
 * Tells listeners a stored message changed, by its local id.
 */
package com.vk.im.engine.events

class OnMsgUpdateEvent(changerTag: Any?, val msgLocalId: Int) : Event(changerTag)
