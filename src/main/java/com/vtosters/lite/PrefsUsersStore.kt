/*
 * Keeps each user as an auth_users entry keyed by the id's decimal text; saving the same id
 * replaces its token. getUsers parses keys back to ints and sorts numerically, so ids 20 and 3
 * come out 3 then 20.
 */
package com.vtosters.lite

import android.content.Context
import com.vk.auth.main.UsersStore

/** The users signed in on this device, by id with their token. */
class PrefsUsersStore : UsersStore {
    private fun prefs(context: Context) = context.getSharedPreferences("auth_users", Context.MODE_PRIVATE)

    override fun getUsers(context: Context): List<UsersStore.UserEntry> =
        prefs(context).all.map { UsersStore.UserEntry(it.key.toInt(), it.value as String) }.sortedBy { it.userId }

    override fun saveUser(context: Context, user: UsersStore.UserEntry) {
        prefs(context).edit().putString(user.userId.toString(), user.accessToken).apply()
    }
}
