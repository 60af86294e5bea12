package com.vk.dto.stories.model

import com.vk.core.serialize.Serializer

/** A GIF of the GIF search: its id, its animated image's URL and size in bytes. */
data class GifItem(val id: String, val url: String, val size: Int) : Serializer.StreamParcelableAdapter() {

    /**
     * Reads id, url and size in writeToParcel's order. A null string throws NullPointerException.
     */
    constructor(serializer: Serializer) : this(serializer.readString()!!, serializer.readString()!!, serializer.readInt())

    /**
     * The order must match the serializer constructor.
     */
    override fun writeToParcel(s: Serializer) {
        s.writeString(id)
        s.writeString(url)
        s.writeInt(size)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<GifItem> {
            override fun createFromSerializer(s: Serializer) = GifItem(s)

            override fun newArray(size: Int): Array<GifItem?> = arrayOfNulls(size)
        }
    }
}
