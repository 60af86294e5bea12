package com.vk.auth.main

import android.content.Context

/** The accounts signed in on this device, offered for a sign-in by token exchange. */
interface UsersStore {
    fun getUsers(context: Context): List<UserEntry>

    fun saveUser(context: Context, user: UserEntry)

    /**
     * accessToken is what ExchangeLoginFragment exchanges for a new session.
     */
    data class UserEntry(val userId: Int, val accessToken: String)
}
