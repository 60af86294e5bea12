package com.vk.toggle

import com.vk.core.preference.Preference

/**
 * Feature flags, kept in the "features" preferences under the name of their type; a flag never
 * stored is off.
 */
object FeatureManager {
    private const val PREFS = "features"

    /**
     * The key is the constant's name, so renaming a constant reads its flag as off.
     */
    @JvmStatic
    fun isEnabled(type: Features.Type): Boolean = Preference.getBoolean(PREFS, type.name, false)
}
