/*
 * Covers assorted utilities under Robolectric: the store page intent and process name, count and
 * HTML string formatting, small RxJava helpers, and main-thread posting of toasts and dialogs.
 * Work posted to the main thread is observed by idling the main looper explicitly.
 */
package com.vk.core.util

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class CoreUtilsTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun storePageOpensFromTheApplicationContext() {
        GooglePlayUtils.openStorePage(app)
        val intent = shadowOf(app).nextStartedActivity
        // The market URI is built from the package name, and starting an activity from the
        // application context needs FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Uri.parse("market://details?id=${app.packageName}"), intent.data)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertFalse(GooglePlayUtils.isPlayStoreAvailable(app))
        assertEquals(app.packageName, ProcessHelper.getCurrentProcessName(app))
    }

    @Test
    fun stringsAreShortenedGroupedAndDecoded() {
        // Counts are truncated, not rounded: 1999 gives 1.9K, and 1999999 gives 1M under
        // formatLongShort.
        assertEquals("1.9K", StringUtils.formatCount(1999))
        assertEquals("1.5M", StringUtils.formatCount(1500000))
        assertEquals("1M", StringUtils.formatLongShort(1999999).toString())
        assertEquals("1 234 567", StringUtils.formatWithSpaces(1234567))
        // Named and numeric entities are decoded, &#65; becoming A, and <br> becomes a backslash
        // followed by n.
        assertEquals("a&b<A\\n", StringUtils.decodeHtmlEntities("a&amp;b&lt;&#65;<br>"))
        assertEquals(
            "12 345 new notifications",
            StringUtils.formatPluralCount(12345, com.vtosters.lite.R.plurals.mtrl_badge_content_description)
        )
    }

    @Test
    fun rxHelpersCollectAndCatch() {
        // An empty observable yields null; otherwise the first item is taken, so just(1, 2) gives
        // 1.
        assertNull(RxUtil.blockingGetOrNull(Observable.empty<Int>()))
        assertEquals(1, RxUtil.blockingGetOrNull(Observable.just(1, 2)))
        assertEquals(listOf(1, 2, 3), RxUtil.concatToList(listOf(Observable.just(1), Observable.just(2, 3))).blockingFirst())
        assertEquals(5, RxUtil.singleFromFunction { 5 }.blockingGet())
        RxUtil.singleFromFunction<Int> { throw IOException() }.test().assertError(IOException::class.java)
    }

    @Test
    fun toastsAndDialogsGoThroughTheMainThread() {
        // The toast is requested from a background thread and appears only after the main looper
        // runs.
        val worker = Thread { ToastUtils.showToastMessage("hello") }
        worker.start()
        worker.join()
        idleMain()
        assertEquals("hello", ShadowToast.getTextOfLatestToast())

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = Dialog(activity)
        ViewUtils.showDialog(dialog)
        // showDialog posts the show, so the dialog is hidden until the main looper is idled;
        // hideDialog works the same way.
        assertFalse(dialog.isShowing)
        idleMain()
        assertTrue(dialog.isShowing)
        ViewUtils.hideDialog(dialog)
        idleMain()
        assertFalse(dialog.isShowing)
        assertTrue(ViewUtils.getActionBarHeight(activity) > 0)
    }
}
