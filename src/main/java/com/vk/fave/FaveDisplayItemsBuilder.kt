/*
 * Turns a favourites entry into one row that holds the post's text or the video's title.
 */
package com.vk.fave

import com.vk.dto.common.VideoAttachment
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.ui.displayitems.PostDisplayItem

/**
 * The rows that show a favourites entry.
 */
object FaveDisplayItemsBuilder {

    fun buildItems(entry: NewsEntry, displayMode: Int, ref: String?, referrer: String?): List<PostDisplayItem> {
        // Any entry that is not a FaveEntry, or one holding another kind of object, gives no rows.
        val text = when (val favable = (entry as? FaveEntry)?.faveItem?.favable) {
            is Post -> favable.text
            is VideoAttachment -> favable.videoFile.title
            else -> return emptyList()
        }
        return listOf(PostDisplayItem(entry, text))
    }
}
