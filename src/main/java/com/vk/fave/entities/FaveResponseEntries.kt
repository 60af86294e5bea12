package com.vk.fave.entities

import com.vk.dto.newsfeed.entries.FaveEntry

/**
 * A page of favourites and the total count of the list.
 */
open class FaveResponseEntries(val items: List<FaveEntry>, private val count: Int) {
    /**
     * The server's total for the list, not items.size.
     */
    fun getCount(): Int = count
}
