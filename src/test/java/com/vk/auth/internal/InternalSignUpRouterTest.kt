/*
 * Drives AuthActivity against a LocalApiServer to check which screen opens first. The
 * login-password screen opens when the launch intent carries the open-login-pass flag. The
 * exchange screen opens when the users store already holds a saved user. Both paths then sign in
 * and finish the activity. The activity is only built in the field and set up inside each test,
 * after its intent or store has been prepared.
 */
package com.vk.auth.internal

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.vk.auth.AuthIntentHelper
import com.vk.auth.exchangelogin.ExchangeLoginFragment
import com.vk.auth.landing.LandingFragment
import com.vk.auth.loginpass.LoginPassFragment
import com.vk.auth.main.UsersStore
import com.vk.auth.resources.Ids
import com.vk.auth.resources.R
import com.vk.bridges.AuthBridge
import com.vtosters.lite.AuthActivity
import com.vtosters.lite.waitForMain
import localserver.LocalApiServer
import localserver.addAccount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InternalSignUpRouterTest {
    private val server = LocalApiServer.start()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Not set up here, so a test can change the intent or the users store before onCreate reads
     * them.
     */
    private val controller = Robolectric.buildActivity(AuthActivity::class.java, Intent(context, AuthActivity::class.java))

    @After
    fun stop() {
        controller.pause().stop().destroy()
        server.close()
    }

    private fun screen() = controller.get().supportFragmentManager.findFragmentById(Ids.fragment_container)

    @Test
    fun opensLandingAndTheLoginPasswordScreenOnTopWhenAskedThatSignsIn() {
        val account = server.addAccount("user@example.com", "secret")
        // Mutates the controller's intent, so the flag must be set before setup.
        AuthIntentHelper.putOpenLoginPass(controller.intent, true)
        controller.setup()
        waitForMain { screen() is LoginPassFragment }
        val view = screen()!!.requireView()
        view.findViewById<EditText>(R.id.vk_auth_login).setText("user@example.com")
        view.findViewById<EditText>(R.id.vk_auth_password).setText("secret")
        view.findViewById<View>(R.id.vk_auth_sign_in).performClick()
        waitForMain { controller.get().isFinishing }
        assertEquals(account.userId, AuthBridge.authBridge.getUserId())
        // Popping the back stack reveals LandingFragment, which shows the login-password screen
        // was pushed on top of landing rather than replacing it.
        controller.get().supportFragmentManager.popBackStackImmediate()
        assertTrue(screen() is LandingFragment)
    }

    @Test
    fun opensTheExchangeScreenForASavedUserThatSignsInAsThem() {
        val account = server.addAccount("saved", "secret")
        // The saved entry carries a token that the server issued for this account, which is what
        // lets Continue sign in without a password.
        AuthLibBridge.usersStore!!.saveUser(context, UsersStore.UserEntry(account.userId, server.issueToken(account.userId)))
        controller.setup()
        waitForMain { screen() is ExchangeLoginFragment }
        screen()!!.requireView().findViewById<View>(R.id.vk_auth_continue).performClick()
        waitForMain { controller.get().isFinishing }
        assertEquals(account.userId, AuthBridge.authBridge.getUserId())
    }
}
