/*
 * Drives the VkSnackbarManager singleton on Robolectric's paused main looper. enqueue shows a
 * snackbar at once and replaces any snackbar already shown in the same parent. The timeout passed
 * to enqueue runs as a main-thread callback, which pause holds back and resume restarts. idleFor
 * advances time so each assertion sees the looper at an exact millisecond. A third check measures
 * the content view to see how its orientation follows the width of the action text.
 */
package com.vk.core.dialogs.snackbar

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.vk.core.ui.themes.VKThemeHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VkSnackbarManagerTest {

    /**
     * Shared parent for the snackbars in each test; its child count shows how many snackbar views
     * are attached.
     */
    private val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), VKThemeHelper.currentThemeRes()))

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun showsOneAtATimeAndDismissesOnTimeout() {
        val first = VkSnackbar(parent, "first")
        val second = VkSnackbar(parent, "second", "Undo") {}
        VkSnackbarManager.enqueue(first, 1000)
        assertTrue(VkSnackbarManager.isShowing(first))
        assertEquals(first.view, parent.getChildAt(0))

        VkSnackbarManager.enqueue(second, 2000)
        assertFalse(VkSnackbarManager.isShowing(first))
        assertTrue(VkSnackbarManager.isShowing(second))
        assertEquals(second.view, parent.getChildAt(0))
        assertEquals(1, parent.childCount)

        VkSnackbarManager.pause(second)
        idle(5000)
        assertTrue(VkSnackbarManager.isShowing(second))
        // After resume, the 2000 ms timeout counts from here: at 1999 ms the snackbar still shows,
        // and one more millisecond dismisses it and removes its view.
        VkSnackbarManager.resume(second)
        idle(1999)
        assertTrue(VkSnackbarManager.isShowing(second))
        idle(1)
        assertFalse(VkSnackbarManager.isShowing(second))
        assertEquals(0, parent.childCount)
    }

    @Test
    fun dismissalCancelsThePendingTimeout() {
        val snackbar = VkSnackbar(parent, "message")
        VkSnackbarManager.enqueue(snackbar, 1000)
        VkSnackbarManager.dismiss(snackbar)
        assertFalse(VkSnackbarManager.isShowing(snackbar))
        // A zero next scheduled time means no task is left on the main looper, so dismiss also
        // removed the pending timeout.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun contentStacksAWideActionUnderTheMessage() {
        fun orientation(action: String): Int {
            val view = VkSnackbar(parent, "message", action) {}.view as LinearLayout
            // The view is measured at an exact 1000 px width with height 0, which is UNSPECIFIED
            // mode. A four-letter action keeps the row horizontal, while the 400-character action
            // makes it vertical.
            view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0)
            return view.orientation
        }
        assertEquals(LinearLayout.HORIZONTAL, orientation("Undo"))
        assertEquals(LinearLayout.VERTICAL, orientation("Undo".repeat(100)))
    }
}
