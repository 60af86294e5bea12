/*
 * Stores and controls the Milkshake switch in its own preference file: the activated flag, pending
 * activate or disable requests for the next start, and onboarding progress. The activated state is
 * read through an in-memory cache that is filled on first read and updated by setActivated, which
 * is the only method here that writes the flag. Requests made during a session are just flags that
 * restoreActivationState applies at start, while activateAndRestart writes the flag and then
 * restarts the process. Remote toggles can force the feature off whatever is stored.
 */
package com.vk.core.ui.themes

import android.app.Activity
import com.vk.core.preference.Preference
import com.vk.core.util.AppRecreate.ProcessPhoenix
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features

/**
 * Helper class containing constants and helper-methods used to control "Milkshake" feature.
 */
object MilkshakeHelper {

    private const val KEY_MILKSHAKE_ONBOARDED_COUNT = "milkshake_completed_onboarding_steps"
    private const val KEY_MILKSHAKE_SHOW_ONBOARDING = "milkshake_need_onboarding"
    private const val KEY_MILKSHAKE_ACTIVATED = "milkshake_activated"
    private const val KEY_MILKSHAKE_DISABLE_ON_APP_START = "milkshake_disable_on_next_app_start"
    private const val KEY_MILKSHAKE_ACTIVATE_ON_APP_START = "milkshake_activate_on_app_start"
    private const val MILKSHAKE_PREFERENCES = "milkshake_pref"

    /**
     * Null means not read yet; the notifications cache is never cleared here, so a change to that
     * toggle is seen only after the process restarts.
     */
    private var activatedCache: Boolean? = null
    private var notificationsReturnCache: Boolean? = null

    /**
     * Sets the number of successfully completed onboarding pages count.
     *
     * @param count the number of pages.
     */
    @JvmStatic
    fun setCompletedOnboardingSteps(count: Int) {
        Preference.putLong(MILKSHAKE_PREFERENCES, KEY_MILKSHAKE_ONBOARDED_COUNT, count.toLong())
    }

    @JvmStatic
    fun activateAndRestart(activity: Activity, manualMode: Boolean, force: Boolean) {
        // The flag is written before the restart, so the new process reads true; when the feature
        // is unavailable and force is false, nothing happens.
        if (isMilkshakeAvailable() || force) {
            setActivated(true)
            ProcessPhoenix.restart(activity)
        }
    }

    @JvmStatic
    fun setDisableOnNextAppStart(value: Boolean) {
        Preference.putBoolean(MILKSHAKE_PREFERENCES, KEY_MILKSHAKE_DISABLE_ON_APP_START, value)
        // Turning disable on clears a pending activation so the two next-start requests are never
        // both set; turning it off leaves any pending activation as it is.
        if (value) {
            Preference.putBoolean(MILKSHAKE_PREFERENCES, KEY_MILKSHAKE_ACTIVATE_ON_APP_START, false)
        }
    }

    private fun setActivated(value: Boolean) {
        // Onboarding is requested only on a switch from off to on while the onboarding key has
        // never been written, so a stored false stays false on later activations.
        if (value && !isActivated() && !Preference.contains(
                MILKSHAKE_PREFERENCES,
                KEY_MILKSHAKE_SHOW_ONBOARDING
            )
        ) {
            setNeedOnboarding(true)
        }
        Preference.putBoolean(MILKSHAKE_PREFERENCES, KEY_MILKSHAKE_ACTIVATED, value)
        // The cache and the preference are both updated before VKThemeHelper.refresh is called.
        activatedCache = value
        VKThemeHelper.refresh()
        // Clears the pending request this call has just carried out, so it runs only once.
        if (value) {
            Preference.putBoolean(MILKSHAKE_PREFERENCES, KEY_MILKSHAKE_ACTIVATE_ON_APP_START, false)
        } else {
            Preference.putBoolean(MILKSHAKE_PREFERENCES, KEY_MILKSHAKE_DISABLE_ON_APP_START, false)
        }
    }

    @JvmStatic
    fun scheduleActivationOnAppStart() {
        // Does nothing when force-disabled or already active.
        if (!isForceDisabled() && !isActivated()) {
            Preference.putBoolean(MILKSHAKE_PREFERENCES, KEY_MILKSHAKE_ACTIVATE_ON_APP_START, true)
        }
    }

    @JvmStatic
    fun setNeedOnboarding(needOnboarding: Boolean) {
        Preference.putBoolean(MILKSHAKE_PREFERENCES, KEY_MILKSHAKE_SHOW_ONBOARDING, needOnboarding)
    }

    /**
     * The number of onboarding pages that were viewed by user.
     */
    @JvmStatic
    fun getCompletedOnboardingSteps() =
        Preference.getLong(MILKSHAKE_PREFERENCES, KEY_MILKSHAKE_ONBOARDED_COUNT, 0L).toInt()

    /**
     * Determines whether MILKSHAKE is activated.
     */
    @JvmStatic
    fun isActivated() =
        activatedCache
            ?: Preference.getBoolean(MILKSHAKE_PREFERENCES, KEY_MILKSHAKE_ACTIVATED, false)
                .also { activatedCache = it }

    /**
     * Determines whether MILKSHAKE feature is available.
     */
    @JvmStatic
    fun isMilkshakeAvailable() =
        !isForceDisabled() && (FeatureManager.isEnabled(Features.Type.FEATURE_MILKSHAKE)
                || MilkshakeHelper.isActivated())


    @JvmStatic
    fun isNotificationsReturnFeatureOn() =
        notificationsReturnCache
            ?: FeatureManager.isEnabled(Features.Type.FEATURE_MILKSHAKE_NOTIFICATIONS_RETURN)
                .also {
                    notificationsReturnCache = it
                }


    /**
     * Determines whether user needs to show onboarding steps.
     */
    @JvmStatic
    fun isOnboardingNeeded() =
        Preference.getBoolean(MILKSHAKE_PREFERENCES, KEY_MILKSHAKE_SHOW_ONBOARDING, false)


    @JvmStatic
    fun restoreActivationState() {
        // Disabling wins: if both next-start flags are set, the app deactivates and the activate
        // request is dropped; setActivated(false) itself clears the disable request.
        if (isForceDisabled()
            || Preference.getBoolean(
                MILKSHAKE_PREFERENCES,
                KEY_MILKSHAKE_DISABLE_ON_APP_START,
                false
            )
        ) {
            setActivated(false)
            Preference.putBoolean(MILKSHAKE_PREFERENCES, KEY_MILKSHAKE_ACTIVATE_ON_APP_START, false)
        } else if (Preference.getBoolean(MILKSHAKE_PREFERENCES, KEY_MILKSHAKE_ACTIVATE_ON_APP_START, false)) {
            // setActivated(true) then clears this request.
            setActivated(true)
        }
    }

    /**
     * Resets onboarding process.
     */
    @JvmStatic
    fun resetOnboarding() {
        setCompletedOnboardingSteps(0)
        setNeedOnboarding(true)
    }

    /**
     * The pull-to-refresh spinner scales as it is pulled while MILKSHAKE is activated.
     */
    @JvmStatic
    fun progressScaleEnabled() = isActivated()

    fun isActivationFeatureDisabled() =
        FeatureManager.isEnabled(Features.Type.FEATURE_MILKSHAKE_ACTIVATION_DISABLED)

    fun isForceDisabled() =
        FeatureManager.isEnabled(Features.Type.FEATURE_MILKSHAKE_FORCE_DISABLED)

}
