/*
 * Tests DefaultAuthModel built with app id 7 and "ru". It checks the support address, the
 * code-matching patterns and the terms and privacy URLs for a country. It also checks that execute
 * runs an ApiCommand against the model's own API manager and delivers the result on the main
 * thread.
 */
package com.vk.auth

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.vk.auth.api.ApiCommand
import com.vk.auth.api.VKAuthApiManager
import com.vk.auth.utils.AuthUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DefaultAuthModelTest {
    private val model = DefaultAuthModel(RuntimeEnvironment.getApplication(), 7, "ru")

    @Test
    fun supportCodesAndPages() {
        assertEquals("support@vk.com", model.supportEmail)
        // One matcher finds both the eight-digit and the six-digit code in order, while the
        // eight-digit pattern rejects a four-digit number.
        val code = model.codePattern.matcher("code 12345678 or 123456")
        code.find()
        assertEquals("12345678", code.group())
        code.find()
        assertEquals("123456", code.group())
        assertEquals(false, model.eightDigitCodePattern.matcher("1234").find())
        // The expected lang is AuthUtils.lang, not the "ru" given to the constructor.
        assertEquals("https://m.vk.com/terms?api_view=1&cc=DE&lang=${AuthUtils.lang}", model.getTermsUrl("DE"))
        assertEquals("https://m.vk.com/privacy?api_view=1&cc=DE&lang=${AuthUtils.lang}", model.getPrivacyUrl("DE"))
    }

    @Test
    fun commandsRunThroughTheModelsManagerAndAnswerOnMainThread() {
        var manager: VKAuthApiManager? = null
        var thread: Thread? = null
        model.execute(object : ApiCommand<VKAuthApiManager>() {
            override fun onExecute(manager: VKAuthApiManager) = manager
        }).subscribe { manager = it; thread = Thread.currentThread() }
        // The result arrives asynchronously, so this polls at most 200 times with 10 ms sleeps,
        // about 2 s, and idles the main looper each turn so the posted callback can run.
        for (i in 0 until 200) {
            if (manager != null) break
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(7, manager!!.config.appId)
        assertEquals(AuthUtils.lang, manager!!.config.lang)
        // The subscriber must have run on the main looper's thread, not on the thread that ran the
        // command.
        assertSame(Looper.getMainLooper().thread, thread)
    }
}
