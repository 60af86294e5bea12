package com.vk.fave.fragments.contracts

import android.os.Bundle
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.fave.FaveController
import com.vk.fave.FaveConverter
import com.vk.fave.entities.FaveResponseEntries
import com.vk.fave.entities.FaveTag
import com.vk.lists.PaginationHelper
import com.vtosters.lite.ui.displayitems.PostDisplayItem
import io.reactivex.Observable

/**
 * The favourites list: pages of the user's faves from the API server, filtered by the type and
 * tag of the base presenter; loading starts when the view is created.
 */
class FavePresenter(view: FaveBaseView<FaveResponseEntries>) : FaveBasePresenter<FaveResponseEntries>(view) {

    /** Tags removed (null) or renamed since the list was loaded, by id. */
    private val changedTags = HashMap<Int, FaveTag?>()

    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<FaveResponseEntries> =
        FaveController.getFaves(offset, helper.pageSize, faveType, faveTag)

    /** Read after the page has advanced the offset. */
    override fun hasMore(response: FaveResponseEntries): Boolean = (paginationHelper?.offset ?: 0) < response.getCount()

    override fun onViewCreated(bundle: Bundle?) {
        super.onViewCreated(bundle)
        // Loading starts here, once the view exists.
        paginationHelper = onCreateList().also { it.reload() }
    }

    override fun onEvent(event: Int, id: Int, data: Any?) {
        // Event 1204 maps the tag to null so entries drop it, and 1205 stores the tag's new state;
        // both are read later by updatedEntry.
        if (data is FaveTag && event == 1204) changedTags[data.id] = null
        if (data is FaveTag && event == 1205) changedTags[data.id] = data
        super.onEvent(event, id, data)
    }

    /** An entry leaves the list once unfaved or out of the type filter; its tags follow removals and renames. */
    override fun updatedEntry(entry: NewsEntry): NewsEntry? = when {
        // Returning null takes the entry out of the list.
        !FaveConverter.isFaved(entry) || !matchesType(entry) -> null
        entry is FaveEntry -> {
            // A tag id found in the map is replaced by the stored value, and a null value is
            // dropped by mapNotNull.
            val tags = entry.faveItem.tags.mapNotNull { if (it.id in changedTags) changedTags[it.id] else it }
            FaveEntry(entry.faveItem.copy(tags = tags), entry.typeFilter)
        }
        else -> entry
    }

    /**
     * One entry can yield several display items, concatenated in list order.
     */
    fun getDisplayItems(): List<PostDisplayItem> = newsEntries.flatMap { buildDisplayItems(it, null, null) }
}
