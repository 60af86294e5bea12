/*
 * Parses one page of GIF search results: the cursor for the next page and the list of items.
 */
package com.vk.attachpicker.stickers.selection.gfycat

import com.vk.dto.stories.model.GifItem
import org.json.JSONObject

internal data class GfycatData(val cursor: String, val stickers: List<GifItem>) {

    companion object {

        fun fromJson(json: JSONObject): GfycatData {
            // A missing cursor becomes an empty string.
            val cursor = json.optString("cursor")
            val gfycats = json.optJSONArray("gfycats")
            val list = gfycats?.let {
                val list = ArrayList<GifItem>(it.length())
                for (index in 0 until it.length()) {
                    // Entries that are not objects are skipped. An object without gfyId or webpUrl
                    // throws, while a missing gifSize becomes 0.
                    it.optJSONObject(index)?.apply {
                        list += GifItem(getString("gfyId"),
                            getString("webpUrl"),
                            optInt("gifSize", 0))
                    }
                }
                list
            }.orEmpty()
            return GfycatData(cursor, list)
        }

    }
}
