package com.vk.dto.newsfeed.entries

import app.core.data.fave.Favable
import com.vk.fave.entities.FaveItem

/**
 * A favourites entry: the faved object and its tags. Two entries are the same when they hold the
 * same object.
 */
class FaveEntry(val faveItem: FaveItem, val typeFilter: Boolean = false) : NewsEntry() {

    fun withTypeFilter(typeFilter: Boolean): FaveEntry = FaveEntry(faveItem, typeFilter)

    /**
     * The entry's equality then follows the new favable.
     */
    fun withFavable(favable: Favable): FaveEntry = FaveEntry(faveItem.copy(favable = favable), typeFilter)

    /**
     * Equality goes by the favable's own equals, so the tags and typeFilter are ignored.
     */
    override fun equals(other: Any?): Boolean = other is FaveEntry && other.faveItem.favable == faveItem.favable

    override fun hashCode(): Int = faveItem.favable.hashCode()
}
