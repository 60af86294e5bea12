/*
 * Keeps per-user player settings in a Preference store named after the signed-in user id, sharing
 * one lazily created instance. getInstance reads the current user id on every call; when the id
 * changed or is 0, it points the shared instance at the new store and registers a default of 0 for
 * BackgroundTimePlayed. prefName is lateinit, so the properties can only be used on an instance
 * obtained through getInstance.
 */
package com.vk.audioipc.core.preference

import com.vk.bridges.AuthBridge
import com.vk.core.preference.Preference

class PlayerPrefs {

    lateinit var prefName: String
    private var userId: Int = 0

    var backgroundTimePlayed: Long
        get() = Preference.getLong(prefName, "BackgroundTimePlayed")
        set(value) = Preference.putLong(prefName, "BackgroundTimePlayed", value)

    var lastPlayedDate: Long
        get() = Preference.getLong(prefName, "lastPlayedDate")
        set(value) = Preference.putLong(prefName, "lastPlayedDate", value)

    var isLoopPausedByFocusLost: Boolean
        get() = Preference.getBoolean(prefName, "loopPausedByFocusLost")
        set(value) = Preference.putBoolean(prefName, "loopPausedByFocusLost", value)

    fun setLoopPausedByTransientFocusLost(value: Boolean) {
        Preference.putBoolean(prefName, "loopPausedByTransientFocusLost", value)
    }

    companion object {
        private val instancePrefsLazy: Lazy<PlayerPrefs> = lazy {
            PlayerPrefs()
        }

        private val prefs: PlayerPrefs
            get() = instancePrefsLazy.value

        @JvmStatic
        fun getInstance(): PlayerPrefs {
            val userId = AuthBridge.authBridge.getUserId()
            // An id of 0 re-runs this block on every call, re-committing the defaults each time;
            // any other id runs it only when it differs from the last one seen.
            if (prefs.userId != userId || userId == 0) {
                prefs.userId = userId
                // For example, user 42 gets the store "PlayerClient_42".
                prefs.prefName = "PlayerClient_" + userId
                val editor = Preference.DefaultsEditor(prefs.prefName)
                editor.put(Preference.Type.Number, "BackgroundTimePlayed", 0)
                editor.commit()
            }
            return prefs
        }
    }
}
