/*
 * An app's id and title, read from API JSON and written to and read from the serializer in the
 * same order.
 */
package com.vk.dto.common.data

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/**
 * A mini app or game of the platform.
 */
data class ApiApplication(val id: Int, val title: String) : Serializer.StreamParcelableAdapter() {

    /**
     * A missing id makes getInt throw JSONException, while a missing title becomes an empty
     * string.
     */
    constructor(json: JSONObject) : this(json.getInt("id"), json.optString("title"))

    override fun writeToParcel(s: Serializer) {
        s.writeInt(id)
        s.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<ApiApplication> {
            // Reads the fields in the order writeToParcel writes them: id, then title.
            override fun createFromSerializer(s: Serializer) = ApiApplication(s.readInt(), s.readString())

            override fun newArray(size: Int) = arrayOfNulls<ApiApplication>(size)
        }
    }
}
