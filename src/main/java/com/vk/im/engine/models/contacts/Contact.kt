package com.vk.im.engine.models.contacts

/**
 * A member from the phone's contacts; isNew until the member has seen it.
 */
data class Contact(val id: Int, val isNew: Boolean)
