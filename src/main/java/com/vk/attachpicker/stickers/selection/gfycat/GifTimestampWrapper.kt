/*
 * Pairs a gif list with the boot-clock time it was stored, so loadTopGifs can judge cache age. The
 * serializer constructor must read in the order writeToParcel writes: the long, then the list.
 */
package com.vk.attachpicker.stickers.selection.gfycat

import android.os.SystemClock
import com.vk.core.serialize.Serializer
import com.vk.dto.stories.model.GifItem

internal class GifTimestampWrapper(val timestamp: Long, val gifs: List<GifItem>) : Serializer.StreamParcelableAdapter() {

    /**
     * Restores a saved wrapper, reading a null list back as empty so gifs is never null.
     */
    constructor(serializer: Serializer) : this(
        timestamp = serializer.readLong(),
        gifs = serializer.readList(GifItem::class.java.classLoader!!) ?: emptyList()
    )

    /**
     * Stamps a newly fetched list with the current boot time.
     */
    constructor(gifs: List<GifItem>) : this(SystemClock.elapsedRealtime(), gifs)

    override fun writeToParcel(serializer: Serializer) = with(serializer) {
        writeLong(timestamp)
        writeList(gifs)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<GifTimestampWrapper> {
            override fun createFromSerializer(serializer: Serializer) = GifTimestampWrapper(serializer)

            override fun newArray(size: Int): Array<GifTimestampWrapper?> = arrayOfNulls(size)
        }
    }
}
