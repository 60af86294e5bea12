/*
 * Starts the auth activity under Robolectric and checks its window setup, its fragment container
 * and first screen, that a recreated activity keeps the screen it moved to, tablet orientation,
 * and how a sign-in notification is handled. Every controller started is recorded so that @After
 * can destroy any that are still alive. The main looper is idled after each step that posts
 * fragment work, so that work has run before the next check.
 */
package com.vtosters.lite

import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams
import android.widget.FrameLayout
import com.vk.api.sdk.VK
import com.vk.auth.api.models.AuthResult
import com.vk.auth.landing.LandingFragment
import com.vk.auth.loginpass.LoginPassFragment
import com.vk.auth.main.AuthLib
import com.vk.auth.resources.Ids
import com.vk.bridges.AuthBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {
    private val started = ArrayList<ActivityController<AuthActivity>>()

    private fun start() = Robolectric.buildActivity(AuthActivity::class.java).setup().also { started.add(it) }

    /**
     * Skips activities that are already destroyed, because a test may destroy its own.
     */
    @After
    fun destroy() = started.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }

    private fun AuthActivity.screen() = supportFragmentManager.findFragmentById(Ids.fragment_container)

    @Test
    fun opensTheFirstScreenInItsThemedContainerOnlyOnAFreshStart() {
        val controller = start()
        val activity = controller.get()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(LayoutParams.SOFT_INPUT_STATE_HIDDEN or LayoutParams.SOFT_INPUT_ADJUST_RESIZE, activity.window.attributes.softInputMode)
        // windowActionBar is read from the activity theme with a default of true, and it must be
        // false.
        assertFalse(activity.theme.obtainStyledAttributes(intArrayOf(androidx.appcompat.R.attr.windowActionBar)).getBoolean(0, true))
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertTrue(root is FrameLayout)
        assertEquals(Ids.fragment_container, root.id)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.screen() is LandingFragment)
        // Moves to the login screen through the configured router; after recreate that screen is
        // kept with one back stack entry, so the landing screen is not opened again.
        AuthLib.config!!.router.openLoginPass(false)
        shadowOf(Looper.getMainLooper()).idle()
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().screen() is LoginPassFragment)
        assertEquals(1, controller.get().supportFragmentManager.backStackEntryCount)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun keepsAnyOrientationOnTablets() {
        // The sw600dp qualifier makes this a tablet configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, start().get().requestedOrientation)
    }

    @Test
    fun aSignInKeepsTheSessionAndClosesTheLiveActivityOnly() {
        // An activity started and destroyed before the sign-in; with no live activity, the first
        // notification leaves the bridge unauthorized even though a token is saved.
        start().pause().stop().destroy()
        VK.saveAccessToken(RuntimeEnvironment.getApplication(), 42, "token", null, false)
        val result = AuthResult("token", null, 42, expiresIn = 0, webviewAccessToken = "", webviewRefreshToken = "", webviewAccessTokenExpiresIn = 0)
        AuthLib.notifyAuth(result)
        assertFalse(AuthBridge.authBridge.isAuthorized())
        val previous = start()
        val live = start()
        // The first activity started after that notification is finishing by the time the second
        // has started; the second finishes on a new notification, after which the bridge reports
        // user 42.
        assertTrue(previous.get().isFinishing)
        AuthLib.notifyAuth(result)
        assertTrue(live.get().isFinishing)
        assertEquals(42, AuthBridge.authBridge.getUserId())
    }
}
