/*
 * Drives the phone validation dialogs end to end against LocalApiServer, an API server the test
 * starts. A session for a freshly added account is saved through the API library. Each test
 * presses dialog buttons, waits on the main thread for the next state and checks the validations
 * the server holds. JUnit builds a new instance per test, so each test gets its own server,
 * account and VerifyInfo.
 */
package com.vk.account.verify.h

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.vk.account.verify.PhoneVerifyManager.VerifyInfo
import com.vk.account.verify.views.PhoneVerifyView
import com.vk.api.sdk.VK
import com.vk.auth.api.AccountPhoneVerify
import com.vk.auth.api.models.ValidatePhoneResult
import com.vtosters.lite.R
import com.vtosters.lite.waitForMain
import localserver.LocalApiServer
import localserver.addAccount
import localserver.codeSentTo
import localserver.validations
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PhoneValidationPresenterTest {
    private val server = LocalApiServer.start()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val phone = "+79990001122"
    private val info = VerifyInfo(AccountPhoneVerify("account", phone, 0))

    init {
        val account = server.addAccount(phone, "secret")
        VK.saveAccessToken(activity, account.userId, server.issueToken(account.userId), null, false)
    }

    @After
    fun stop() = server.close()

    private fun latest() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Walks the latest dialog's view tree depth first and returns the first EditText, or null if
     * none.
     */
    private fun input(view: View = latest().window!!.decorView): EditText? = view as? EditText
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { input(group.getChildAt(it)) } }

    private fun click(which: Int) = latest().getButton(which).performClick()

    /**
     * The code step is recognised by the dialog title carrying the phone number.
     */
    private fun waitForCodeStep(phone: String) =
        waitForMain { shadowOf(latest()).title == activity.getString(R.string.phone_verify_code, phone) }

    @Test
    fun validatesThenConfirmsTheCodeAfterAWrongOne() {
        PhoneVerifyView.show(info)
        click(DialogInterface.BUTTON_POSITIVE)
        waitForCodeStep(phone)
        val code = server.codeSentTo(phone)!!
        // The same dialog and field are reused for both tries, which shows that a wrong code keeps
        // the dialog open.
        val dialog = latest()
        val input = input()!!
        // The prefixed text differs from the sent code, and the presenter answers with a toast
        // instead of closing.
        input.setText("x$code")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForMain { ShadowToast.getTextOfLatestToast() == activity.getString(2131888718) }
        input.setText(code)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForMain { !dialog.isShowing }
        assertTrue(server.validations.getValue(info.result!!.sid).confirmed)
    }

    @Test
    fun cancelDropsTheValidation() {
        // Starts a validation before the dialog opens so that cancelling has one on the server to
        // drop.
        PhoneValidationPresenter.validate(info, null)
        waitForMain { info.hasResult() }
        PhoneVerifyView.show(info)
        click(DialogInterface.BUTTON_NEGATIVE)
        waitForMain { server.validations.isEmpty() }
    }

    @Test
    fun changedPhoneIsValidatedAgain() {
        // A result already exists for the original phone. Entering another number must replace it
        // with a new validation rather than reuse it.
        val info = VerifyInfo(info.accountVerify, ValidatePhoneResult("old", false, "sms", 60, 6))
        PhoneVerifyView.show(info)
        input()!!.setText("+79995556677")
        click(DialogInterface.BUTTON_POSITIVE)
        waitForCodeStep("+79995556677")
        assertEquals("+79995556677", info.phone)
        assertEquals(server.validations.keys.single(), info.result!!.sid)
        assertEquals(server.codeSentTo("+79995556677"), server.validations.values.single().code)
    }
}
