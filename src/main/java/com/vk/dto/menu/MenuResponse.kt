/*
 * Holds three lists of MenuInfo built from JSON and written to and read back from a Serializer
 * stream. fromJson needs the "main" array, while "other" and "special" fall back to empty lists.
 * writeToParcel and CREATOR must use the same order (main, other, special) or the lists would be
 * read into the wrong fields.
 */
package com.vk.dto.menu

import com.vk.core.serialize.Serializer
import org.json.JSONObject

data class MenuResponse(
        val main: List<MenuInfo>,
        val other: List<MenuInfo>,
        val special: List<MenuInfo>
) : Serializer.StreamParcelableAdapter() {

    /**
     * True as soon as the other list has at least one entry.
     */
    val hasOther: Boolean
        get() = other.isNotEmpty()

    override fun writeToParcel(s: Serializer) {
        s.writeStreamParcelableList(main)
        s.writeStreamParcelableList(other)
        s.writeStreamParcelableList(special)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MenuResponse> {

            // Reads in the order writeToParcel wrote; each !! throws if the serializer gives back
            // a null list.
            override fun createFromSerializer(s: Serializer) = MenuResponse(
                    main = s.readStreamParcelableList(MenuInfo.CREATOR)!!,
                    other = s.readStreamParcelableList(MenuInfo.CREATOR)!!,
                    special = s.readStreamParcelableList(MenuInfo.CREATOR)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<MenuResponse>(size)
        }

        fun fromJson(json: JSONObject): MenuResponse {
            // getJSONArray throws JSONException when "main" is missing or not an array, unlike the
            // optional keys below.
            val main = json.getJSONArray("main").let { array ->
                ArrayList<MenuInfo>(array.length()).apply {
                    for (i in 0 until array.length()) {
                        // optJSONObject returns null for entries that are not objects, so an array
                        // like [{...}, 5] yields one MenuInfo.
                        array.optJSONObject(i)?.let { add(MenuInfo.fromJson(it)) }
                    }
                }
            }

            val other = json.optJSONArray("other")?.let { array ->
                ArrayList<MenuInfo>(array.length()).apply {
                    for (i in 0 until array.length()) {
                        array.optJSONObject(i)?.let { add(MenuInfo.fromJson(it)) }
                    }
                }
            } ?: emptyList()

            val special = json.optJSONArray("special")?.let { array ->
                ArrayList<MenuInfo>(array.length()).apply {
                    for (i in 0 until array.length()) {
                        array.optJSONObject(i)?.let { add(MenuInfo.fromJson(it)) }
                    }
                }
            } ?: emptyList()

            return MenuResponse(main = main, other = other, special = special)
        }
    }
}
