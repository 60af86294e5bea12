package com.vk.dto.stories.model

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/** A token of the GIF search API, valid until [expiresAt] (ms since the epoch). */
class GetGfycatToken(val token: String, val expiresAt: Long) : Serializer.StreamParcelableAdapter() {

    /** The API's answer: the token and its lifetime in seconds. */
    constructor(json: JSONObject) : this(json.getString("token"), System.currentTimeMillis() + json.getLong("expires_in") * 1000)

    /**
     * Reads in writeToParcel's order: token, then expiry. A null token throws
     * NullPointerException.
     */
    constructor(serializer: Serializer) : this(serializer.readString()!!, serializer.readLong())

    /**
     * expiresAt is absolute. For example, expires_in 3600 read at time T stays valid until T +
     * 3,600,000 ms.
     */
    fun isValid() = System.currentTimeMillis() < expiresAt

    override fun writeToParcel(s: Serializer) {
        s.writeString(token)
        s.writeLong(expiresAt)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<GetGfycatToken> {
            override fun createFromSerializer(s: Serializer) = GetGfycatToken(s)

            override fun newArray(size: Int): Array<GetGfycatToken?> = arrayOfNulls(size)
        }
    }
}
