/*
 * Reads and writes values in private SharedPreferences files that are opened by name on each call.
 * Long defaults are kept in memory per file name. A DefaultsEditor collects them and commit merges
 * them in under a lock, and getLong falls back to them when the caller gives no default. Writes
 * use apply, so they reach disk later.
 */
package com.vk.core.preference

import android.content.Context
import android.content.SharedPreferences
import com.vk.core.util.AppContextHolder

/**
 * Named SharedPreferences stores of the app. Defaults registered through [DefaultsEditor] are what
 * getLong returns for a key never stored.
 */
object Preference {

    enum class Type { Number }

    /**
     * Keyed by file name, then by key; put stores every value as a Long.
     */
    private val defaults = HashMap<String, HashMap<String, Any>>()

    class DefaultsEditor(private val name: String) {
        private val values = HashMap<String, Any>()

        fun put(type: Type, key: String, value: Any): DefaultsEditor {
            // Any Number becomes a Long, e.g. an Int 30 is kept as 30L, so getLong's cast holds. A
            // non-Number value throws here.
            values[key] = when (type) {
                Type.Number -> (value as Number).toLong()
            }
            return this
        }

        fun commit() {
            // Later commits for the same file add keys and overwrite existing ones.
            synchronized(defaults) { defaults.getOrPut(name) { HashMap() }.putAll(values) }
        }
    }

    private fun prefs(name: String): SharedPreferences =
        AppContextHolder.context.getSharedPreferences(name, Context.MODE_PRIVATE)

    private fun defaultOf(name: String, key: String): Any? = synchronized(defaults) { defaults[name]?.get(key) }

    @JvmStatic
    fun getDefault(): SharedPreferences = prefs(AppContextHolder.context.packageName + "_preferences")

    /**
     * The default is worked out on each call: the registered default for that file and key, else
     * 0.
     */
    @JvmStatic
    @JvmOverloads
    fun getLong(name: String, key: String, default: Long = defaultOf(name, key) as Long? ?: 0L): Long =
        prefs(name).getLong(key, default)

    @JvmStatic
    @JvmOverloads
    fun getBoolean(name: String, key: String, default: Boolean = false): Boolean = prefs(name).getBoolean(key, default)

    @JvmStatic
    @JvmOverloads
    fun getString(name: String, key: String, default: String = ""): String = prefs(name).getString(key, default) ?: default

    @JvmStatic
    fun putLong(name: String, key: String, value: Long) {
        prefs(name).edit().putLong(key, value).apply()
    }

    @JvmStatic
    fun putBoolean(name: String, key: String, value: Boolean) {
        prefs(name).edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun putString(name: String, key: String, value: String) {
        prefs(name).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun contains(name: String, key: String): Boolean = prefs(name).contains(key)

    @JvmStatic
    fun remove(name: String, key: String) {
        prefs(name).edit().remove(key).apply()
    }
}
