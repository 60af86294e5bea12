/*
 * A dialog's id and its title, which may be null.
 */
package com.vk.im.engine.models.dialogs

data class Dialog(val id: Int, val title: String?)
