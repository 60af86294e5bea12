/*
 * Carries an updated attachment to listeners, with the changer tag.
 */
package com.vk.im.engine.events

import com.vk.im.engine.models.attaches.Attach

class OnAttachUpdateEvent(val attach: Attach, changerTag: Any?) : Event(changerTag)
