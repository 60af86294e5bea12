/*
 * A menu entry is read from API JSON and written to and read back from the serializer field by
 * field.
 */
package com.vk.dto.menu

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/**
 * One entry of the menu: its id and the title shown for it.
 */
data class MenuInfo(val id: String, val title: String) : Serializer.StreamParcelableAdapter() {

    override fun writeToParcel(s: Serializer) {
        s.writeString(id)
        s.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MenuInfo> {
            // Reads in the order writeToParcel writes: id first, then title.
            override fun createFromSerializer(s: Serializer) = MenuInfo(s.readString(), s.readString())

            override fun newArray(size: Int) = arrayOfNulls<MenuInfo>(size)
        }

        /**
         * The id is required, and getString throws when it is missing; a missing title becomes an
         * empty string.
         */
        fun fromJson(json: JSONObject) = MenuInfo(json.getString("id"), json.optString("title"))
    }
}
