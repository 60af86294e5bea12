package com.vk.newsfeed.presenters

import android.os.Bundle
import app.core.events.notifications.NotificationCenter
import app.core.events.notifications.NotificationListener
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.lists.PaginationHelper

/**
 * Keeps a shown list of entries and changes it by entry: an entry is found by equality. Entry
 * events (an entry updated, 102; faved or unfaved, 117) reach [onEntryEvent] from the time the
 * view is created until [onDestroy].
 */
abstract class EntriesListPresenter(private val view: View) {

    interface View {
        /** The entries changed: the view shows them again. */
        fun onEntriesChanged()
    }

    var ref: String? = null
    var referrer: String? = null

    /**
     * The same list as dataSet, so pages loaded into dataSet show here.
     */
    val newsEntries = ArrayList<NewsEntry>()

    /** The list that pages are loaded into: the entries. */
    val dataSet: MutableList<NewsEntry> get() = newsEntries

    var paginationHelper: PaginationHelper? = null

    private val entryListener = object : NotificationListener<Any> {
        override fun onNotification(event: Int, id: Int, obj: Any?) {
            // Objects that are not a NewsEntry are dropped.
            if (obj is NewsEntry) onEntryEvent(event, id, obj)
        }
    }

    open fun onViewCreated(bundle: Bundle?) {
        NotificationCenter.getInstance().addListener(102, entryListener)
        NotificationCenter.getInstance().addListener(117, entryListener)
    }

    open fun onDestroy() {
        NotificationCenter.getInstance().removeListener(entryListener)
    }

    open fun onEntryEvent(event: Int, id: Int, entry: NewsEntry) {}

    /** The entry as it is shown after an update, or null when it no longer belongs in the list. */
    protected open fun updatedEntry(entry: NewsEntry): NewsEntry? = entry

    fun addEntry(entry: NewsEntry) {
        // New entries go to the top.
        newsEntries.add(0, entry)
        view.onEntriesChanged()
    }

    fun refreshEntry(entry: NewsEntry) {
        replaceEntry(entry)
    }

    fun replaceEntry(entry: NewsEntry) {
        // indexOf uses equals, so an updated copy finds the entry it replaces; no match changes
        // nothing.
        val index = newsEntries.indexOf(entry)
        if (index >= 0) {
            newsEntries[index] = entry
            view.onEntriesChanged()
        }
    }

    /**
     * Shows the given entries again in place of the equal ones shown, and drops those that no
     * longer belong in the list.
     */
    fun updateEntries(entries: Set<NewsEntry>, ignoredTypes: Set<Int>) {
        var changed = false
        for (entry in entries) {
            // Looked up on every pass, since a removal shifts the later indexes.
            val index = newsEntries.indexOf(entry)
            if (index < 0) continue
            val updated = updatedEntry(entry)
            if (updated != null) newsEntries[index] = updated else newsEntries.removeAt(index)
            changed = true
        }
        // One view refresh for the whole set, and none when no given entry was shown.
        if (changed) view.onEntriesChanged()
    }
}
