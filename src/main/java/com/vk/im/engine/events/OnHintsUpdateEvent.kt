/*
 * Carries the new list of hint users, with the changer tag.
 */
package com.vk.im.engine.events

import com.vk.im.engine.models.users.User

class OnHintsUpdateEvent(val users: List<User>, changerTag: Any?) : Event(changerTag)
