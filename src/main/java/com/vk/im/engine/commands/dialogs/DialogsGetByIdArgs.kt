/*
 * Bundles the options of the dialog lookups; the second constructor wraps one id in a list.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.models.Source

class DialogsGetByIdArgs(
    val ids: Collection<Int>,
    val source: Source,
    val awaitNetwork: Boolean,
    val changerTag: Any?
) {
    constructor(id: Int, source: Source, awaitNetwork: Boolean, changerTag: Any?) : this(listOf(id), source, awaitNetwork, changerTag)
}
