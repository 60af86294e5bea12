package com.vk.dto.menu.widgets

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/**
 * A widget of the super app menu, known by its type; a newer copy of a widget has the same key.
 */
data class SuperAppWidget(val type: String, val title: String) : Serializer.StreamParcelableAdapter() {

    /**
     * The key is the type alone, so two widgets of one type match whatever their titles.
     */
    fun key() = type

    /**
     * The order must match createFromSerializer: type, then title.
     */
    override fun writeToParcel(s: Serializer) {
        s.writeString(type)
        s.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<SuperAppWidget> {
            override fun createFromSerializer(s: Serializer) = SuperAppWidget(s.readString(), s.readString())

            override fun newArray(size: Int) = arrayOfNulls<SuperAppWidget>(size)
        }

        /**
         * Null for an entry without a type.
         */
        fun from(json: JSONObject): SuperAppWidget? {
            val type = json.optString("type")
            // A missing type reads as an empty string, so an entry with an empty type is dropped
            // as well.
            return if (type.isEmpty()) null else SuperAppWidget(type, json.optString("title"))
        }
    }
}
