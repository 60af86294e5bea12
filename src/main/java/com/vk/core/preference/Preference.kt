package com.vk.core.preference

import android.content.Context
import android.content.SharedPreferences
import com.vk.core.util.AppContextHolder

/**
 * Named SharedPreferences of the app.
 */
object Preference {

    private fun prefs(name: String): SharedPreferences =
        AppContextHolder.context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @JvmStatic
    fun getDefault(): SharedPreferences = prefs(AppContextHolder.context.packageName + "_preferences")

    @JvmStatic
    fun getLong(name: String, key: String, default: Long = 0L) = prefs(name).getLong(key, default)

    @JvmStatic
    fun putLong(name: String, key: String, value: Long) = prefs(name).edit().putLong(key, value).apply()

    @JvmStatic
    fun getString(name: String, key: String, default: String = ""): String = prefs(name).getString(key, default) ?: default

    @JvmStatic
    fun putString(name: String, key: String, value: String) = prefs(name).edit().putString(key, value).apply()

    @JvmStatic
    fun remove(name: String, key: String) = prefs(name).edit().remove(key).apply()
}
