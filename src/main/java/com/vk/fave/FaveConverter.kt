/*
 * Maps list entries to the faved objects they hold and to their FaveType. It also parses fave.get
 * and fave.getTags answers into FaveEntry pages and tags. toResponse turns each item into a
 * FaveEntry through toEntry, which builds a Post or a VideoAttachment by the item's type and marks
 * it faved.
 */
package com.vk.fave

import app.core.data.fave.Favable
import com.vk.dto.common.Image
import com.vk.dto.common.VideoAttachment
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.Videos
import com.vk.fave.entities.FaveItem
import com.vk.fave.entities.FaveResponseEntries
import com.vk.fave.entities.FaveTag
import com.vk.fave.entities.FaveType
import org.json.JSONArray
import org.json.JSONObject

/**
 * Between entries, their faved objects and the API's fave items.
 */
object FaveConverter {

    /**
     * A Post is itself the favable, and a Videos entry gives its attachment, which may be null.
     */
    fun toFavable(entry: NewsEntry): Favable? = when (entry) {
        is FaveEntry -> entry.faveItem.favable
        is Post -> entry
        is Videos -> entry.videoAttachment
        else -> null
    }

    fun getFavableType(favable: Favable): FaveType? = when (favable) {
        is Post -> FaveType.POST
        is VideoAttachment -> FaveType.VIDEO
        else -> null
    }

    fun getEntryType(entry: FaveEntry): FaveType? = getFavableType(entry.faveItem.favable)

    /**
     * False for an entry with no favable or an unfaved one.
     */
    fun isFaved(entry: NewsEntry): Boolean = toFavable(entry)?.isFaved == true

    fun toResponse(json: JSONObject): FaveResponseEntries {
        val items = json.getJSONArray("items")
        // Items of unknown type are dropped, so a page can hold fewer entries than the server
        // sent.
        val entries = (0 until items.length()).mapNotNull { toEntry(items.getJSONObject(it)) }
        // The count is the list's total, required in the answer, not the size of this page.
        return FaveResponseEntries(entries, json.getInt("count"))
    }

    /**
     * Each tag needs both id and name, or getInt or getString throws.
     */
    fun toTags(array: JSONArray): List<FaveTag> =
        (0 until array.length()).map { array.getJSONObject(it).let { t -> FaveTag(t.getInt("id"), t.getString("name")) } }

    private fun toEntry(item: JSONObject): FaveEntry? {
        // A type other than post or video yields null, which toResponse skips.
        val favable: Favable = when (item.getString("type")) {
            // Marked faved because every item of this answer comes from the user's favourites.
            FaveType.POST.id -> item.getJSONObject("post").let { Post(it.getInt("owner_id"), it.getInt("id"), it.optString("text"), true) }
            FaveType.VIDEO.id -> item.getJSONObject("video").let { VideoAttachment(toVideoFile(it)) }
            else -> return null
        }
        // An item without tags gets an empty tag list.
        return FaveEntry(FaveItem(favable, toTags(item.optJSONArray("tags") ?: JSONArray())))
    }

    /**
     * The video has no preview sizes, and its link is the "player" URL; owner_id and id are
     * required.
     */
    private fun toVideoFile(video: JSONObject) = VideoFile(
        video.optInt("duration"), Image(emptyList()), video.optString("player"),
        ownerId = video.getInt("owner_id"), videoId = video.getInt("id"), title = video.optString("title"), isFaved = true
    )
}
