/*
 * Checks when PhoneVerifyManager shows its verification dialog by driving the feed section of
 * AppUseTime and the main looper's fake clock, then counting shown dialogs.
 */
package com.vk.account.verify

import android.app.Activity
import android.os.Looper
import com.vk.auth.api.AccountPhoneVerify
import com.vk.stats.AppUseTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhoneVerifyManagerTest {
    private val feed = AppUseTime.Section.feed

    init {
        Robolectric.buildActivity(Activity::class.java).setup()
    }

    /**
     * AppUseTime and the verification are process-wide, so both are reset here; otherwise feed
     * activity would carry into the next test.
     */
    @After
    fun tearDown() {
        PhoneVerifyManager.setAccountVerify(null)
        AppUseTime.onPause(feed)
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun shown() = ShadowDialog.getShownDialogs().size

    @Test
    fun showsTheInfoOnceAfterTheFeedWasActiveForTheDelay() {
        PhoneVerifyManager.setAccountVerify(AccountPhoneVerify("sid", "+79990001122", 30))
        AppUseTime.onResume(feed)
        idle(20)
        AppUseTime.onPause(feed)
        idle(60)
        // The first 20 active seconds don't count: the 30-second delay restarts on each resume, so
        // the dialog appears only after 30 unbroken seconds.
        AppUseTime.onResume(feed)
        idle(20)
        assertEquals(0, shown())
        idle(10)
        assertEquals(1, shown())
        // Once the dialog has been shown, further resumes schedule nothing; only an explicit
        // showVerifyInfo shows it again.
        AppUseTime.onPause(feed)
        AppUseTime.onResume(feed)
        idle(60)
        assertEquals(1, shown())
        PhoneVerifyManager.showVerifyInfo()
        assertEquals(2, shown())
    }

    @Test
    fun replacedOrInvalidVerificationSchedulesNothing() {
        AppUseTime.onResume(feed)
        PhoneVerifyManager.setAccountVerify(AccountPhoneVerify("sid", "+79990001122", 5))
        // Clearing before the 5 seconds pass cancels the pending show; a negative delay or an
        // empty phone schedules none.
        PhoneVerifyManager.setAccountVerify(null)
        idle(10)
        PhoneVerifyManager.setAccountVerify(AccountPhoneVerify("sid", "+79990001122", -1))
        PhoneVerifyManager.setAccountVerify(AccountPhoneVerify("sid", "", 0))
        idle(10)
        assertEquals(0, shown())
    }
}
