/*
 * Tests CodeConfirmPresenter with the test object itself as both its router and its code view. It
 * records the code the router holds and the last resend button text and state. Rx io work runs
 * inline and computation timers run on a TestScheduler, so countdown ticks happen only when
 * after() moves time forward.
 */
package com.vk.account.verify.h

import android.app.Activity
import android.os.Looper
import com.vk.account.verify.PhoneVerifyContractsCodeView
import com.vk.account.verify.PhoneVerifyContractsRouter
import com.vk.account.verify.PhoneVerifyManager
import com.vk.auth.api.AccountPhoneVerify
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
// the countdown reads System.currentTimeMillis(), which follows the test clock in instrumented classes only
@Config(instrumentedPackages = ["com.vk.account.verify.h.CodeConfirmPresenter"])
class CodeConfirmPresenterTest : PhoneVerifyContractsRouter, PhoneVerifyContractsCodeView {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val ticks = TestScheduler()
    /**
     * Starts non-null so isReady is true until onReset or a null code clears it.
     */
    private var routerCode: String? = "old"
    private var button: Pair<String, Boolean>? = null

    init {
        // Set in init, before any test builds a presenter, so its subscriptions pick up these
        // schedulers.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
    }

    @After
    fun tearDown() {
        // Restores the real schedulers for other test classes in the same process.
        RxJavaPlugins.reset()
        PhoneVerifyManager.setAccountVerify(null)
    }

    override fun onCodeChanged(code: String?) {
        routerCode = code
    }

    override fun onReset() {
        routerCode = null
    }

    override fun isReady() = routerCode != null

    override fun updateResendButton(text: String, enabled: Boolean) {
        button = text to enabled
    }

    /**
     * Both clocks move together because the countdown reads wall time while being driven by
     * scheduler ticks. Idling the looper then delivers UI updates posted to the main thread.
     */
    private fun after(ms: Long) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
        ticks.advanceTimeBy(ms, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun smsResendCountsDownThenEnables() {
        val presenter = CodeConfirmPresenter(this, true, false)
        presenter.attachView(this)
        presenter.onResume()
        assertEquals(activity.getString(2131888723, 60) to false, button)
        // 15.5 s into a 60 s countdown leaves 44.5 s, shown as 44, with the button still disabled;
        // at 60.5 s it switches to the enabled text.
        after(15500)
        assertEquals(activity.getString(2131888723, 44) to false, button)
        after(45000)
        assertEquals(activity.getString(2131888722) to true, button)
    }

    @Test
    fun otherMethodsGetTheFixedEnabledText() {
        val presenter = CodeConfirmPresenter(this, false, false)
        presenter.attachView(this)
        presenter.onResume()
        after(5000)
        assertEquals(activity.getString(2131888717) to true, button)
    }

    @Test
    fun keepsTheCodeResetsAndCancels() {
        val presenter = CodeConfirmPresenter(this, true, true)
        presenter.setCode("1234")
        assertEquals("1234", presenter.getCode())
        assertTrue(presenter.isRouterReady() && presenter.isSendAllowed() && routerCode == "1234")
        // reset clears the presenter's code and, through onReset, the router's, so both readiness
        // checks turn false.
        presenter.reset()
        assertNull(presenter.getCode())
        assertFalse(presenter.isRouterReady() || presenter.isSendAllowed())
        // With a verification set, cancel shows exactly one dialog.
        PhoneVerifyManager.setAccountVerify(AccountPhoneVerify("sid", "+79990001122", -1))
        presenter.cancel()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
