/*
 * Drives AuthActivity end to end against a LocalApiServer. It goes from the landing screen to
 * phone entry, through a wrong and then a correct code, and on to a signed-in session. A second
 * test opens the libverify check through the configured router. The server and activity are
 * created as fields, so each test gets fresh ones, and stop tears down the activity before closing
 * the server.
 */
package com.vk.auth.enterphone

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.vk.auth.landing.LandingFragment
import com.vk.auth.main.AuthLib
import com.vk.auth.resources.Ids
import com.vk.auth.resources.R
import com.vk.auth.verification.base.CheckCodeFragment
import com.vk.auth.verification.libverify.auth.LibVerifyAuthCheckFragment
import com.vk.bridges.AuthBridge
import com.vtosters.lite.AuthActivity
import com.vtosters.lite.waitForMain
import localserver.LocalApiServer
import localserver.addAccount
import localserver.codeSentTo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EnterPhoneAuthPresenterTest {
    private val server = LocalApiServer.start()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * setup() runs create, start and resume here, so the first screen is already being placed when
     * a test begins.
     */
    private val controller = Robolectric.buildActivity(AuthActivity::class.java, Intent(context, AuthActivity::class.java)).setup()

    @After
    fun stop() {
        controller.pause().stop().destroy()
        server.close()
    }

    /**
     * The current screen is whichever fragment sits in Ids.fragment_container; it is null before
     * the first transaction.
     */
    private fun screen() = controller.get().supportFragmentManager.findFragmentById(Ids.fragment_container)

    /**
     * requireView throws if the fragment has no view yet, so this is only called after waitForMain
     * has confirmed the screen.
     */
    private fun view(id: Int) = screen()!!.requireView().findViewById<View>(id)

    @Test
    fun validatesThePhoneThenConfirmsTheCodeAndSignsIn() {
        val account = server.addAccount("+79991234567", "secret")
        // Screen changes and server calls finish asynchronously, so every step waits on the main
        // thread for its condition instead of asserting at once.
        waitForMain { screen() is LandingFragment }
        view(R.id.vk_auth_by_phone).performClick()
        waitForMain { screen() is EnterPhoneFragment }
        val phone = view(R.id.vk_auth_phone) as EditText
        assertFalse(view(R.id.vk_auth_continue).isEnabled)
        // Nine digits followed by a letter keep Continue disabled. Ten digits with spaces and
        // dashes enable it, and the title below shows them as +79991234567.
        phone.setText("999 123-45-6x")
        assertFalse(view(R.id.vk_auth_continue).isEnabled)
        phone.setText("999 123-45-67")
        assertTrue(view(R.id.vk_auth_continue).isEnabled)
        view(R.id.vk_auth_continue).performClick()
        waitForMain { screen() is CheckCodeFragment }
        assertEquals("Enter the code sent to +79991234567", (view(R.id.vk_auth_check_title) as TextView).text.toString())
        assertEquals("A new code can be asked for in 60 s", (view(R.id.vk_auth_code_wait) as TextView).text.toString())
        (view(R.id.vk_auth_code) as EditText).setText("x")
        view(R.id.vk_auth_confirm).performClick()
        waitForMain { ShadowToast.getTextOfLatestToast()?.contains("Incorrect code") == true }
        (view(R.id.vk_auth_code) as EditText).setText(server.codeSentTo("+79991234567"))
        view(R.id.vk_auth_confirm).performClick()
        // A successful check finishes the activity, and AuthBridge then reports the account's user
        // id.
        waitForMain { controller.get().isFinishing }
        assertEquals(account.userId, AuthBridge.authBridge.getUserId())
    }

    @Test
    fun theLibVerifyCheckOpensThroughTheAppRoutersTransaction() {
        // Relies on AuthLib.config having been set during activity setup; the router call itself
        // must push the libverify screen into the container.
        AuthLib.config!!.router.openLibVerifyCheck(null, "+79991234567", "+79991234567", "sid")
        waitForMain { screen() is LibVerifyAuthCheckFragment }
        assertEquals("Enter the code sent to +79991234567", (view(R.id.vk_auth_check_title) as TextView).text.toString())
    }
}
