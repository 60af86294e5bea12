/*
 * Exercises MilkshakeHelper's activation state against Robolectric's package manager and
 * preferences. Each test starts from a deactivated state. Features are switched by writing
 * booleans into preferences. Activation needs the milkshake feature, and the force-disabled
 * feature overrides it. A successful activation finishes the activity and starts the app's
 * launcher activity in a fresh task.
 */
package com.vk.core.ui.themes

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.vk.core.preference.Preference
import com.vk.toggle.Features
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MilkshakeHelperTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Writes the flag into the "features" preference under the enum name; the availability checks
     * below change with it.
     */
    private fun setFeature(type: Features.Type, on: Boolean) = Preference.putBoolean("features", type.name, on)

    /**
     * Scheduling a disable and then restoring applies the disable at once, so each test starts
     * with milkshake off whatever an earlier test left.
     */
    @Before
    fun deactivate() {
        MilkshakeHelper.setDisableOnNextAppStart(true)
        MilkshakeHelper.restoreActivationState()
    }

    @Test
    fun activatesRestartsAndIsDisabledOnNextStart() {
        val launcher = ComponentName(app, Activity::class.java)
        // Registers a launcher activity so the restart has a component to resolve; the started
        // intent is expected to name it.
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        )
        setFeature(Features.Type.FEATURE_MILKSHAKE, true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        MilkshakeHelper.activateAndRestart(activity, true, false)

        assertTrue(MilkshakeHelper.isActivated())
        assertTrue(MilkshakeHelper.isOnboardingNeeded())
        assertTrue(MilkshakeHelper.progressScaleEnabled())
        assertTrue(activity.isFinishing)
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(launcher, restart.component)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)

        MilkshakeHelper.setDisableOnNextAppStart(true)
        MilkshakeHelper.restoreActivationState()
        assertFalse(MilkshakeHelper.isActivated())
        assertFalse(MilkshakeHelper.progressScaleEnabled())
        MilkshakeHelper.activateAndRestart(activity, false, false)
        assertTrue(MilkshakeHelper.isActivated())
    }

    @Test
    fun availabilityFollowsTheFeatureFlags() {
        assertFalse(MilkshakeHelper.isMilkshakeAvailable())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MilkshakeHelper.activateAndRestart(activity, true, false)
        // Without the milkshake feature the call leaves milkshake unactivated.
        assertFalse(MilkshakeHelper.isActivated())

        setFeature(Features.Type.FEATURE_MILKSHAKE, true)
        assertTrue(MilkshakeHelper.isMilkshakeAvailable())
        setFeature(Features.Type.FEATURE_MILKSHAKE_FORCE_DISABLED, true)
        assertFalse(MilkshakeHelper.isMilkshakeAvailable())
        // With the force-disabled flag set, a scheduled activation is not applied when the state
        // is restored.
        MilkshakeHelper.scheduleActivationOnAppStart()
        MilkshakeHelper.restoreActivationState()
        assertFalse(MilkshakeHelper.isActivated())
    }

    @Test
    fun completedOnboardingStepsAreReadBack() {
        MilkshakeHelper.setCompletedOnboardingSteps(3)
        assertEquals(3, MilkshakeHelper.getCompletedOnboardingSteps())
        MilkshakeHelper.resetOnboarding()
        assertEquals(0, MilkshakeHelper.getCompletedOnboardingSteps())
        assertTrue(MilkshakeHelper.isOnboardingNeeded())
    }
}
