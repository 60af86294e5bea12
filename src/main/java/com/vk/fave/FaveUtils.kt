package com.vk.fave

import com.vk.fave.entities.FaveTag

/**
 * For example, [null, tag 3, tag 7] with id 7 gives 2.
 */
object FaveUtils {
    /** Index of the tag with this id, or -1; null items (the "all" entry) never match. */
    fun indexOfTag(list: List<FaveTag?>, id: Int): Int = list.indexOfFirst { it?.id == id }
}
