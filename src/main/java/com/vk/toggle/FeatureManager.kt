package com.vk.toggle

import android.content.Context
import com.vk.core.util.AppContextHolder

/**
 * Feature flags, kept in the app's "features" preferences under each feature's name; off unless set.
 */
object FeatureManager {
    const val PREFS = "features"

    @JvmStatic
    fun isEnabled(type: Features.Type): Boolean {
        return AppContextHolder.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(type.name, false)
    }
}
