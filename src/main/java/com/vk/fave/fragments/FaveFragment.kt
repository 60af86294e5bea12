/*
 * Shows favourites as a vertical layout with a horizontal tag row above the entry list. A
 * FavePresenter, made in onCreate from the arguments, loads pages and calls back through
 * showEntries, clearList and createPaginationHelper. The tag row starts with a null "all" item and
 * gets the user's tags from FaveController after the view exists. Events 1201, 1204 and 1205
 * select, remove or replace a tag. Every selection is rebuilt as a new adapter. The listeners and
 * the tags request are released in onDestroy.
 */
package com.vk.fave.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.events.notifications.NotificationCenter
import app.core.events.notifications.NotificationListener
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.fave.FaveController
import com.vk.fave.entities.FaveResponseEntries
import com.vk.fave.entities.FaveTag
import com.vk.fave.fragments.adapters.TagsFilterAdapter
import com.vk.fave.fragments.contracts.FaveBaseView
import com.vk.fave.fragments.contracts.FavePresenter
import com.vk.fave.views.FaveTagViewGroup
import com.vk.lists.PaginationHelper
import com.vk.lists.SimpleAdapter
import com.vtosters.lite.ui.displayitems.PostDisplayItem
import io.reactivex.disposables.Disposable

/**
 * The favourites list: the tag filter row over the entries with their tags. Arguments: "fave_type"
 * (FaveType), "fave_tag" (FaveTag), "source". Choosing a tag, in the row or on an entry, filters by
 * it (event 1201).
 */
class FaveFragment : Fragment(), FaveBaseView<FaveResponseEntries> {

    /**
     * Set once in onCreate, before any view exists, and read by the views' callbacks.
     */
    lateinit var presenter: FavePresenter
        private set
    private lateinit var listView: RecyclerView
    private lateinit var tagsView: RecyclerView
    /**
     * The leading null is the "all" filter, so the row offers it even before the tags load.
     */
    private var tags: List<FaveTag?> = listOf(null)
    /**
     * Kept so that onDestroy can stop the tags request.
     */
    private var tagsLoad: Disposable? = null
    private val entriesAdapter = EntriesAdapter()

    private val tagsListener = object : NotificationListener<Any> {
        override fun onNotification(event: Int, id: Int, obj: Any?) {
            val adapter = tagsView.adapter as TagsFilterAdapter
            when {
                // A null tag selects "all".
                event == 1201 -> bindTags(obj as FaveTag?)
                // Removal and replacement apply only when the event carries a tag.
                event == 1204 && obj is FaveTag -> adapter.removeTag(obj)
                event == 1205 && obj is FaveTag -> adapter.replaceTag(obj)
            }
            // Copies the adapter's list so that the next bindTags rebuilds the row with removals
            // and replacements kept.
            tags = (tagsView.adapter as TagsFilterAdapter).list.toList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = FavePresenter(this)
        // The presenter reads the arguments before onCreateView, and so before any list view
        // exists.
        presenter.onCreate(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        tagsView = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) }
        listView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = entriesAdapter
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(tagsView)
            // A height of 0 with weight 1 makes the list take all the height left under the tag
            // row.
            addView(listView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Before the tags load, this shows only "all", with the presenter's tag selected.
        bindTags(presenter.faveTag)
        // Registered only after onCreateView, because the listener reads tagsView, a lateinit that
        // is unset before then.
        listOf(1201, 1204, 1205).forEach { NotificationCenter.getInstance().addListener(it, tagsListener) }
        presenter.onViewCreated(savedInstanceState)
        // The answer arrives on the main thread. On error the row keeps only "all".
        tagsLoad = FaveController.getTags().subscribe({
            // Puts the null "all" item back in front of the loaded tags.
            tags = listOf(null) + it
            bindTags(presenter.faveTag)
        }, {})
    }

    override fun onDestroy() {
        NotificationCenter.getInstance().removeListener(tagsListener)
        tagsLoad?.dispose()
        presenter.onDestroy()
        super.onDestroy()
    }

    private fun bindTags(selected: FaveTag?) {
        // The selected tag is fixed when the adapter is made, so changing the selection means
        // making a new adapter.
        tagsView.adapter = TagsFilterAdapter(selected, ::filterByTag).apply { setTags(tags) }
    }

    private fun filterByTag(tag: FaveTag?) {
        // A click does not select the tag by itself. It broadcasts 1201, and this fragment's
        // listener hears it and rebuilds the row.
        NotificationCenter.getInstance().notifyListeners(1201, 0, tag)
    }

    override fun getDisplayMode(): Int = 0

    override fun clearList() {
        entriesAdapter.setItems(emptyList())
    }

    override fun scrollToTop() {
        listView.scrollToPosition(0)
    }

    override fun showEntries(entries: FaveResponseEntries, tabChanged: Boolean) {
        // Appends the page to the presenter's data set, then rebuilds every row from it.
        presenter.dataSet.addAll(entries.items)
        onEntriesChanged()
    }

    override fun onEntriesChanged() {
        // Replaces the whole row list with the presenter's current rows.
        entriesAdapter.setItems(presenter.getDisplayItems())
    }

    override fun createPaginationHelper(builder: PaginationHelper.Builder): PaginationHelper {
        val helper = builder.build()
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Gives the helper the last visible position on each scroll, so it can ask for the
                // next page.
                helper.onScrolled((recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
            }
        })
        return helper
    }

    private inner class EntriesAdapter : SimpleAdapter<PostDisplayItem, EntryHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = EntryHolder(parent)

        override fun onBindViewHolder(holder: EntryHolder, position: Int) = holder.bind(getItemAt(position))
    }

    /**
     * Each row is a vertical layout with the entry text above the entry's tag line.
     */
    private inner class EntryHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LinearLayout(parent.context)) {
        val textView = TextView(parent.context)
        val tagLine = FaveTagViewGroup(parent.context)

        init {
            (itemView as LinearLayout).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(Screen.dp(16), Screen.dp(8), Screen.dp(16), Screen.dp(8))
                addView(textView)
                addView(tagLine)
            }
            itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Tapping a tag on an entry filters the list the same way as the tag row does.
            tagLine.clickByTag = ::filterByTag
        }

        fun bind(item: PostDisplayItem) {
            textView.text = item.text
            // A row whose entry is not a FaveEntry throws ClassCastException here.
            tagLine.setTags((item.entry as FaveEntry).faveItem.tags)
        }
    }
}
