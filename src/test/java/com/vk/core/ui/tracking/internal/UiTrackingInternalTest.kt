/*
 * Covers the internal parts of UI screen tracking. UiTrackingStorage hands out its last screen and
 * its timestamp once each, then falls back to NOWHERE and zero. SwitchableUiTrackingListener
 * forwards screen changes only while enabled and, when enabled, replays the path's current screen
 * as a backward change from null. UiTrackingUtils resolves a fragment's screen through nested
 * providers, and a tracking dialog fragment moves the tracker's current screen while it is shown.
 */
package com.vk.core.ui.tracking.internal

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.vk.core.ui.tracker.trackable.UiTracking
import com.vk.core.ui.tracker.trackable.UiTrackingFragmentProvider
import com.vk.core.ui.tracking.UiTrackingScreenListener
import com.vk.core.ui.v.UiTracker
import com.vk.core.ui.v.UiTrackingScreen
import com.vk.core.ui.v.j.f.UiTrackingDialogFragment
import com.vk.stat.scheme.SchemeStat.EventScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiTrackingInternalTest {

    class ImFragment : Fragment(), UiTracking {
        override fun fillScreen(screen: UiTrackingScreen) = screen.setEventScreen(EventScreen.IM)
    }

    /**
     * Hands tracking to the inner fragment, which may itself be a Provider; a null inner fragment
     * yields the NOWHERE screen.
     */
    class Provider(private val inner: Fragment?) : Fragment(), UiTrackingFragmentProvider {
        override fun getUiTrackingFragment() = inner
    }

    class MusicDialogFragment : UiTrackingDialogFragment() {
        init {
            setEventScreen(EventScreen.MUSIC)
        }
    }

    private fun screen(s: EventScreen) = UiTrackingScreen(s)

    @Test
    fun storageKeepsTheLastScreenForOneRead() {
        UiTrackingStorage.saveLastScreen(screen(EventScreen.FAVE))
        assertTrue(UiTrackingStorage.getLastActivityTimestamp() > 0L)
        assertEquals(0L, UiTrackingStorage.getLastActivityTimestamp())
        assertEquals(screen(EventScreen.FAVE), UiTrackingStorage.getLastScreen())
        assertEquals(screen(EventScreen.NOWHERE), UiTrackingStorage.getLastScreen())
    }

    @Test
    fun switchableListenerPassesWhileEnabledAndReplaysTheScreenOfEnable() {
        val got = ArrayList<String>()
        val switchable = SwitchableUiTrackingListener(UiTrackingScreenListener { from, to, fwd ->
            got.add("${from?.eventScreen()}>${to?.eventScreen()}:$fwd")
        })
        // Sent before enable, so it is expected to be dropped.
        switchable.onScreenChanged(screen(EventScreen.FEED), screen(EventScreen.IM), true)
        UiTracker.path.reset(screen(EventScreen.FEED))
        // Enable reports null>FEED with isForward false, taken from the path's current screen,
        // which is why the path is reset to FEED first.
        switchable.enable()
        UiTracker.path.moveForward(screen(EventScreen.IM))
        switchable.onScreenChanged(screen(EventScreen.FEED), screen(EventScreen.IM), true)
        switchable.disable()
        // Sent after disable and dropped, which leaves exactly two recorded events.
        switchable.onScreenChanged(screen(EventScreen.IM), screen(EventScreen.MENU), true)
        assertEquals(listOf("FEED>IM:true", "null>FEED:false"), got)
    }

    @Test
    fun screensResolveThroughProvidersAndDialogFragmentsReportShowAndDismiss() {
        val utils = UiTrackingUtils.INSTANCE
        // Two levels of providers unwrap to the ImFragment, whose fillScreen sets IM.
        assertEquals(screen(EventScreen.IM), utils.getScreen(Provider(Provider(ImFragment()))))
        assertEquals(screen(EventScreen.NOWHERE), utils.getScreen(Provider(null)))

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        UiTracker.path.reset(screen(EventScreen.FEED))
        val dialog = MusicDialogFragment()
        dialog.showNow(activity.supportFragmentManager, "music")
        assertEquals(screen(EventScreen.MUSIC), UiTracker.getCurrentScreen())
        // Dismissing returns the current screen to FEED, the screen shown before the dialog.
        dialog.dismissNow()
        assertEquals(screen(EventScreen.FEED), UiTracker.getCurrentScreen())
    }
}
