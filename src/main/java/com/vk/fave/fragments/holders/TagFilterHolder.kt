/*
 * Binds one chip of the tag filter row: a padded TextView that shows a tag's name, or the "all"
 * text for null, and reports the bound tag when clicked. Selection is read from the selectedTag
 * callback only at bind time, so a row must be rebound before a changed selection shows.
 */
package com.vk.fave.fragments.holders

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.fave.entities.FaveTag
import com.vtosters.lite.R

/**
 * A tag of the filter row, or the "all" entry for null; marked when it is the selected one.
 */
class TagFilterHolder(
    parent: ViewGroup,
    private val clickListener: (FaveTag?) -> Unit,
    private val selectedTag: () -> FaveTag?
) : RecyclerView.ViewHolder(TextView(parent.context)) {

    private val textView = itemView as TextView
    private var tag: FaveTag? = null

    init {
        textView.setPadding(Screen.dp(12), Screen.dp(8), Screen.dp(12), Screen.dp(8))
        textView.setOnClickListener { clickListener(tag) }
    }

    fun bind(tag: FaveTag?) {
        this.tag = tag
        textView.text = tag?.name ?: textView.context.getString(R.string.fave_tags_all)
        // Null matches null, so the "all" chip is marked when no tag is selected; other tags match
        // by id.
        textView.isSelected = tag?.id == selectedTag()?.id
        textView.setTextColor(ContextCompat.getColor(textView.context, if (textView.isSelected) R.color.fave_tag_selected else R.color.fave_tag_text))
    }
}
