/*
 * A tag is written to a Parcel as its id and then its name, and read back in the same order.
 */
package com.vk.fave.entities

import android.os.Parcel
import android.os.Parcelable

/**
 * A user's tag for favourites.
 */
data class FaveTag(val id: Int, val name: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
    }

    /**
     * No file descriptors are held, so 0.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FaveTag> {
            // The name is written from a non-null String, so the read gives it back non-null.
            override fun createFromParcel(source: Parcel) = FaveTag(source.readInt(), source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<FaveTag>(size)
        }
    }
}
