/*
 * Holds one sign-in attempt's request parameters in insertion order. getParams exposes them to the
 * token command, and put lets a transformer add more. Parceling writes the count and then key and
 * value pairs, which CREATOR reads back in the same order.
 */
package com.vk.auth.main

import android.os.Parcel
import android.os.Parcelable

/**
 * The parameters of one sign-in attempt (login and password, or the sid of a confirmed phone).
 * A transformer may add parameters before the token request is sent.
 */
class VkAuthState private constructor(private val params: LinkedHashMap<String, String>) : Parcelable {

    val login: String? get() = params["username"]

    /**
     * Returns the live map as read-only, so later put calls show through it.
     */
    fun getParams(): Map<String, String> = params

    fun put(name: String, value: String) {
        params[name] = value
    }

    /**
     * Two states are equal when their parameters match, whatever the insertion order.
     */
    override fun equals(other: Any?): Boolean = other is VkAuthState && other.params == params

    override fun hashCode(): Int = params.hashCode()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(params.size)
        params.forEach { (k, v) -> dest.writeString(k); dest.writeString(v) }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmStatic
        fun byLogin(login: String, password: String): VkAuthState =
            VkAuthState(linkedMapOf("grant_type" to "password", "username" to login, "password" to password))

        @JvmStatic
        fun bySid(sid: String, phone: String): VkAuthState =
            VkAuthState(linkedMapOf("grant_type" to "phone_confirmation_sid", "sid" to sid, "username" to phone))

        @JvmField
        val CREATOR = object : Parcelable.Creator<VkAuthState> {
            override fun createFromParcel(source: Parcel): VkAuthState {
                val params = LinkedHashMap<String, String>()
                repeat(source.readInt()) { params[source.readString()!!] = source.readString()!! }
                return VkAuthState(params)
            }

            override fun newArray(size: Int): Array<VkAuthState?> = arrayOfNulls(size)
        }
    }
}
