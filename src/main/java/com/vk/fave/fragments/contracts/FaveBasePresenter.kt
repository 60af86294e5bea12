/*
 * Presents a paged list of faved entries, filtered by the type, tag and source read from the
 * arguments in onCreate. onViewCreated registers a notification listener and onDestroy removes it.
 * Paging runs through PaginationHelper: reload starts at offset 0, and loadData subscribes, keeps
 * the first page, advances paging and passes each page to the view. Entry events and notifications
 * add, refresh, replace or re-update the listed entries, checked against the current type and tag
 * filters.
 */
package com.vk.fave.fragments.contracts

import android.content.Context
import android.os.Bundle
import app.core.events.notifications.NotificationCenter
import app.core.events.notifications.NotificationListener
import app.core.data.fave.Favable
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.Videos
import com.vk.fave.FaveController
import com.vk.fave.FaveConverter
import com.vk.fave.FaveDisplayItemsBuilder
import com.vk.fave.entities.FaveMetaInfo
import com.vk.fave.entities.FaveResponseEntries
import com.vk.fave.entities.FaveSource
import com.vk.fave.entities.FaveTag
import com.vk.fave.entities.FaveType
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.presenters.EntriesListPresenter
import com.vtosters.lite.ui.displayitems.PostDisplayItem
import io.reactivex.Observable
import io.reactivex.disposables.SerialDisposable

abstract class FaveBasePresenter<T : FaveResponseEntries>(private val view: FaveBaseView<T>) : EntriesListPresenter(view), PaginationHelper.DataProvider<T> {

    var faveType: FaveType? = null
        private set

    var faveTag: FaveTag? = null
        private set

    var entries: T? = null
        private set

    var source: FaveSource? = null
        private set

    /**
     * Holds only the latest load subscription. Setting a new one disposes the previous one, so an
     * older page cannot reach the view after a newer load has started.
     */
    private var disposables = SerialDisposable()

    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<T> = loadNext(0, helper)

    protected open fun buildDisplayItems(entry: NewsEntry, textLiveTitle: String?, textLiveBody: String?): List<PostDisplayItem> =
            FaveDisplayItemsBuilder.buildItems(entry, view.displayMode, ref, referrer)

    override fun onEntryEvent(event: Int, id: Int, entry: NewsEntry) {
        when {
            // A type mismatch always skips the entry. The tag filter only skips newly faved
            // entries. Example: with filter tag A, a faved entry tagged [B] is dropped, while an
            // unfaved entry tagged [B] still goes to refreshEntry.
            event == 117 && entry is FaveEntry -> {
                val fTag = faveTag
                val newEntry = entry
                val newEntryFaveType = FaveConverter.getEntryType(newEntry)
                val newEntryFaveIsNew = FaveConverter.isFaved(newEntry)
                val shouldNotDisplayByTag = fTag != null && entry.faveItem.tags.find { tag -> tag == fTag } == null
                val shouldNotDisplayByType = faveType != null && faveType != newEntryFaveType

                if (shouldNotDisplayByType || newEntryFaveIsNew && shouldNotDisplayByTag)
                    return

                val preparedFaveEntry = newEntry.withTypeFilter(faveType != null)

                if (newEntryFaveIsNew) {
                    addEntry(preparedFaveEntry)
                } else {
                    refreshEntry(preparedFaveEntry)
                }
            }
            // A faved Post is applied only when there is no type filter or the filter is POST.
            event == 102 && entry is Post && entry.isFaved -> {
                if (faveType != null && faveType != FaveType.POST)
                    return

                updateFavableEntry(entry)
            }
            // Videos skip the type check and pass their attachment on as the favable.
            event == 102 && entry is Videos && entry.videoAttachment?.videoFile?.isFaved == true -> {
                entry.videoAttachment?.let { updateFavableEntry(it) }
            }
            else -> {
                super.onEntryEvent(event, id, entry)
            }
        }
    }

    private fun updateFavableEntry(fav: Favable) {
        // Matches on favable equality. If no listed FaveEntry wraps the favable, nothing changes.
        val originEntry = newsEntries.firstOrNull { it is FaveEntry && it.faveItem.favable == fav }

        if (originEntry is FaveEntry) {
            replaceEntry(originEntry.withFavable(fav))
        }
    }

    /**
     * Forwards to onEvent, so subclasses that override onEvent also receive these notifications.
     */
    private val listener = object : NotificationListener<Any> {
        override fun onNotification(event: Int, id: Int, obj: Any?) {
            this@FaveBasePresenter.onEvent(event, id, obj)
        }
    }

    fun onCreate(args: Bundle?) {
        // Without arguments every filter stays null, so no filtering applies.
        faveType = args?.getSerializable("fave_type") as FaveType?
        faveTag = args?.getParcelable("fave_tag")
        source = args?.getString("source")?.let { FaveSource.parse(it) }
    }

    open fun hasSearchFilter(): Boolean = false

    protected open fun onEvent(event: Int, id: Int, data: Any?) {
        when {
            // A null payload clears the tag filter. The list reloads only while the view is
            // resumed; otherwise the new tag is simply used by the next load.
            event == 1201 && (data == null || data is FaveTag) -> {
                faveTag = data as FaveTag?
                if (view.isResumed) {
                    view.clearList()
                    paginationHelper?.reload()
                }
            }
            event == 1202 && data is FaveEntry -> removeEntry(data)
            event == 1204 && data is FaveTag -> onEntryRemoveTag(data)
            event == 1205 && data is FaveTag -> onEntryRenameTag(data)
        }
    }

    private fun removeEntry(entry: FaveEntry) {
        updateEntries(setOf(entry), ignoredEventTypes)
    }

    private fun onEntryRemoveTag(tag: FaveTag) {
        // When the removed tag is the active filter, the entries are left as they are.
        if (faveTag == tag) return

        val setOfEntries = newsEntries.asSequence().filter { it is FaveEntry && tag in it.faveItem.tags }.toSet()

        updateEntries(setOfEntries, ignoredEventTypes)
    }

    private fun onEntryRenameTag(tag: FaveTag) {
        // Matched by id, since the renamed tag can differ from the stored one in its other fields.
        if (faveTag?.id == tag.id)
            faveTag = tag

        val setOfEntries = newsEntries.asSequence().filter { it is FaveEntry && it.faveItem.tags.any { t -> t.id == tag.id } }.toSet()

        updateEntries(setOfEntries, ignoredEventTypes)
    }

    /**
     * The listener is removed before the pending load is disposed, so no notification can start
     * work on a torn-down presenter.
     */
    override fun onDestroy() {
        NotificationCenter.getInstance().removeListener(listener)
        disposables.dispose()
        super.onDestroy()
    }

    abstract fun hasMore(response: T): Boolean

    override fun loadData(load: Observable<T>?, tabChanged: Boolean, pagination: PaginationHelper) {
        load?.subscribe({ entries ->
            if (pagination.offset == 0) {
                view.scrollToTop()
                this.entries = entries
            }

            // There are two paging modes. Either the total count comes from the response, or the
            // offset advances by the page size (for example 25 becomes 50) and the end is set when
            // hasMore is false.
            if (FaveController.isCountPaginationEnabled()) {
                pagination.setTotalCount(entries.getCount())
            } else {
                pagination.offset = pagination.offset + pagination.pageSize
                pagination.setEndReached(!hasMore(entries))
            }

            // Errors reach an empty handler, so a failed page leaves the list unchanged.
            view.showEntries(entries, tabChanged)
        }, { })?.let { disposables.set(it) }
    }

    open fun onCreateList(): PaginationHelper {
        val builder = PaginationHelper.createBuilder(this)
        // Pages hold 25 items, and the next page is requested 25 items before the end.
        builder.setPageSize(25)
        builder.setPreloadCount(25)
        builder.setDataSet(dataSet)

        return view.createPaginationHelper(builder)
    }

    open fun matchesType(newsEntry: NewsEntry): Boolean {
        val favable = FaveConverter.toFavable(newsEntry) ?: return false

        // With no type filter this returns true. Entries that cannot be converted to a Favable
        // return false even when no filter is set.
        return faveType?.let {
            FaveConverter.getFavableType(favable) == faveType
        } ?: true
    }


    fun addToFaves(context: Context, entry: NewsEntry, meta: FaveMetaInfo) {
        // An entry that cannot be converted is silently skipped.
        FaveConverter.toFavable(entry)?.let {
            FaveController.addToFaves(context, it, meta)
        }
    }

    override fun onViewCreated(bundle: Bundle?) {
        super.onViewCreated(bundle)
        // These four ids must match the cases that onEvent handles.
        NotificationCenter.getInstance().addListener(1201, listener)
        NotificationCenter.getInstance().addListener(1202, listener)
        NotificationCenter.getInstance().addListener(1204, listener)
        NotificationCenter.getInstance().addListener(1205, listener)
    }

    companion object {
        private val ignoredEventTypes = setOf(0, 375, 376, 382, 377, 378, 379, 380, 381, 374, 41)
    }
}
