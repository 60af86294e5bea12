/*
 * Follows the global UiTracker through activity, fragment, dialog and background changes, using a
 * listener that records each callback as a string. Each screen comes from a UiTracking fillScreen
 * or from a dialog's setEventScreen. The listener is added to the shared notify manager and
 * removed in finally, so it stops recording once this test ends. The expected list marks forward
 * moves true and returns false, with the background and foreground callbacks between them.
 */
package com.vk.core.ui.v

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.vk.core.ui.tracker.trackable.UiTracking
import com.vk.core.ui.tracking.UiTrackingScreenListener
import com.vk.core.ui.tracking.internal.UiTrackingInternalTest.ImFragment
import com.vk.core.ui.v.j.f.UiTrackingDialog
import com.vk.stat.scheme.SchemeStat.EventScreen
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UiTrackerTest {

    class FeedActivity : Activity(), UiTracking {
        override fun fillScreen(screen: UiTrackingScreen) = screen.setEventScreen(EventScreen.FEED)
    }

    class MenuFragment : Fragment(), UiTracking {
        override fun fillScreen(screen: UiTrackingScreen) = screen.setEventScreen(EventScreen.MENU)
    }

    class FaveDialog(activity: Activity) : UiTrackingDialog(activity, R.style.AppTheme) {
        init {
            setEventScreen(EventScreen.FAVE)
        }
    }

    /**
     * Entries read from>to:isForward using event screen names, with null where a side is missing.
     */
    private val events = ArrayList<String>()
    private val listener = object : UiTrackingScreenListener {
        override fun onScreenChanged(from: UiTrackingScreen?, to: UiTrackingScreen?, isForward: Boolean) {
            events.add("${from?.eventScreen()}>${to?.eventScreen()}:$isForward")
        }

        override fun onForeground() {
            events.add("foreground")
        }

        override fun onBackground() {
            events.add("background")
        }
    }

    @Test
    fun activitiesFragmentsDialogsAndBackgroundMoveTheScreen() {
        UiTracker.notifyManager.addListener(listener)
        try {
            val feed = Robolectric.buildActivity(FeedActivity::class.java).setup()
            assertEquals("feed", UiTracker.getCurrentScreenName())

            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
            val fragments = host.get().supportFragmentManager
            fragments.beginTransaction().add(android.R.id.content, MenuFragment()).commitNow()
            fragments.beginTransaction().replace(android.R.id.content, ImFragment()).addToBackStack(null).commit()
            fragments.executePendingTransactions()
            // Popping the back stack goes back from IM to MENU and is reported as a backward move.
            fragments.popBackStackImmediate()
            assertEquals(UiTrackingScreen(EventScreen.MENU), UiTracker.getCurrentScreen())

            val dialog = FaveDialog(host.get())
            dialog.show()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(EventScreen.FAVE, UiTracker.getCurrentScreen()!!.eventScreen())
            dialog.dismiss()
            // The second dismiss must add no event; the expected list holds a single FAVE>MENU.
            dialog.dismiss()

            // Destroying the host and stopping the feed leaves no started activity, so the tracker
            // is in background. Starting the feed again brings it to foreground and reports
            // MENU>FEED as backward.
            host.pause().stop().destroy()
            feed.pause().stop()
            assertTrue(UiTracker.isInBackground())
            feed.start().resume()
            assertFalse(UiTracker.isInBackground())
            assertEquals(listOf("NOWHERE>FEED:true", "FEED>MENU:true", "MENU>IM:true", "IM>MENU:false", "MENU>FAVE:true", "FAVE>MENU:false",
                "background", "foreground", "MENU>FEED:false"), events)
        } finally {
            UiTracker.notifyManager.removeListener(listener)
        }
    }
}
