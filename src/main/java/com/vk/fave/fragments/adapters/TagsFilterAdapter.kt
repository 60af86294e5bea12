/*
 * Shows fave tags, possibly led by a null entry, and tracks a single selected tag. Holders read
 * the selection through a property reference when they bind. A selection change redraws only the
 * rows that match the old or new tag. Removing or replacing a tag keeps the selection in step by
 * matching ids.
 */
package com.vk.fave.fragments.adapters

import android.view.ViewGroup
import com.vk.fave.FaveUtils
import com.vk.fave.entities.FaveTag
import com.vk.fave.fragments.holders.TagFilterHolder
import com.vk.lists.SimpleAdapter

class TagsFilterAdapter(private var selectedTag: FaveTag?, private val clickListener: (FaveTag?) -> Unit) : SimpleAdapter<FaveTag, TagFilterHolder>() {

    init {
        updateSelectedTag(selectedTag)
    }

    /**
     * Rows are matched by equality against both the old and new tag. If both are null, any null
     * row is redrawn.
     */
    private fun updateSelectedTag(newTag: FaveTag?) {
        val oldTag = selectedTag

        selectedTag = newTag

        list.forEachIndexed { i, faveTag ->
            if (faveTag in arrayOf(oldTag, newTag))
                notifyItemChanged(i)
        }
    }

    fun removeTag(tag: FaveTag) {
        val index = FaveUtils.indexOfTag(list, tag.id)

        if (index >= 0) {
            // The selection is cleared while the tag is still in the list, so its row index is
            // still valid when it is notified.
            if (selectedTag?.id == tag.id) {
                updateSelectedTag(null)
            }

            removeItemAt(index)
        }
    }

    fun replaceTag(tag: FaveTag) {
        val index = FaveUtils.indexOfTag(list, tag.id)

        if (index >= 0) {
            val oldTag = list[index]

            if (selectedTag?.id == tag.id) {
                updateSelectedTag(tag)
            }

            replaceItem(oldTag, tag)
        }
    }

    /**
     * Example: if the current list is [null, A] and the new list is [B], the result is [null, B].
     */
    fun setTags(list: List<FaveTag?>) {
        // Keep the leading empty item when the current list starts with one
        if (this.list.size > 0 && this.list.firstOrNull() == null) {
            setItems(ArrayList<FaveTag?>(list).apply {
                add(0, null)
            })
        } else setItems(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagFilterHolder {
        // The property reference lets each holder read the current selection at bind time, not the
        // value it had when the holder was created.
        return TagFilterHolder(parent, clickListener, ::selectedTag)
    }

    override fun onBindViewHolder(holder: TagFilterHolder, position: Int) {
        holder.bind(getItemAt(position))
    }
}
