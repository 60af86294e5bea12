/*
 * Wraps a connected player client in each decorator and checks the rule it adds. The filter drops
 * restricted tracks. The device-restriction wrapper pauses when another device claims playback.
 * The app-state wrapper pauses in the background once its feature flag is on. The network listener
 * pauses on loss and resumes only the pause it caused. The client and listener are fields, so each
 * test gets new ones.
 */
package com.vk.audioipc

import android.app.Activity
import android.net.ConnectivityManager
import android.widget.Toast
import com.vtosters.lite.waitForMain
import org.robolectric.RuntimeEnvironment
import com.vk.audioipc.core.MusicBackgroundStopper
import com.vk.audioipc.core.p.AudioServiceAuthBridge
import com.vk.audioipc.player.ActivityAppStateProvider
import com.vk.audioipc.player.AudioPlayerAppStateWrapper
import com.vk.audioipc.player.AudioPlayerDeviceRestrictionWrapper
import com.vk.audioipc.player.AudioPlayerFilterWrapper
import com.vk.audioipc.player.AudioPlayerNetworkStateListener
import com.vk.bridges.AuthBridge
import com.vk.core.preference.Preference
import com.vk.music.common.Music
import com.vk.music.events.MusicRestrictedEvent
import com.vk.music.player.PlayState
import com.vk.music.prefs.MusicPrefs
import com.vk.music.stats.MusicStatsTracker
import com.vk.toggle.Features
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AudioPlayerWrappersTest {

    private val app = RuntimeEnvironment.getApplication()
    private val listener = RecordingListener()
    private val client = connectedPlayer()

    private fun playing() {
        // Tracks with the longer duration of 60, for tests that need playback to keep going.
        client.setTracks(listOf(track(11, 60), track(12, 60)))
        client.start()
        waitForMain { client.getPlayState() == PlayState.PLAYING }
    }

    @Test
    fun filterDropsRestrictedTracks() {
        val player = AudioPlayerFilterWrapper(client)
        player.addListener(listener)
        player.setTracks(listOf(track(11), track(12, restricted = true), track(13)))
        waitForMain { listener.events.isNotEmpty() }
        // Restricted track 12 is dropped, leaving [11, 13].
        assertEquals("list [11, 13]", listener.events.single())
        player.playTrack(track(13), 2)
        waitForMain { listener.events.size == 3 }
        // Index 2 in the list given by the caller becomes index 1 after the filter, so play
        // reports 1 13.
        assertEquals("play 1 13", listener.events[2])
        player.playTrack(track(12, restricted = true), 1)
        waitForMain { listener.events.last() == "stopped" }
        // Playing a restricted track gives an error naming it, followed by stopped.
        assertEquals("error TrackRestrictedException Track 5_12 is restricted", listener.events[3])
    }

    @Test
    fun anotherDevicePausesMusic() {
        // The wrapper knows this device as "this" and handles the client's actions.
        val player = AudioPlayerDeviceRestrictionWrapper("this", client).apply { setActionHandler(client) }
        client.setTracks(listOf(track(11, 60)))
        player.start()
        waitForMain { player.getPlayState() == PlayState.PLAYING }
        assertEquals(true, Music.getMessageQueue().isRunning)
        Music.getEventBus().post(MusicRestrictedEvent("this", "Same"))
        waitForMain { true }
        // A restriction from the same device id is ignored.
        assertEquals(PlayState.PLAYING, player.getPlayState())
        Music.getEventBus().post(MusicRestrictedEvent("other", "Kitchen"))
        waitForMain { player.getPlayState() == PlayState.PAUSED }
        // A restriction from another device pauses playback, stops the message queue and shows a
        // long toast that names the device.
        assertEquals(false, Music.getMessageQueue().isRunning)
        assertEquals(true, ShadowToast.getTextOfLatestToast().contains("Kitchen"))
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }

    @Test
    fun backgroundPausesAndReturnResumes() {
        val signedOut = AuthBridge.authBridge
        // Replaces the auth bridge with one signed in as user 7, and puts the earlier one back at
        // the end.
        AuthBridge.authBridge = AudioServiceAuthBridge(signedOut).apply { setUserId(7) }
        val provider = ActivityAppStateProvider()
        val stats = MusicStatsTracker()
        // Only constructed: the wrapper watches the provider and the stats by itself.
        AudioPlayerAppStateWrapper(MusicBackgroundStopper(client), provider, stats, client)
        playing()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        activity.stop()
        waitForMain { true }
        assertEquals(PlayState.PLAYING, client.getPlayState()) // the music-service feature is off
        // Turns the feature on through the features preference, so the next stop pauses playback
        // and marks the app as in the background.
        Preference.putBoolean("features", Features.Type.FEATURE_MUSIC_AUDIO_SERVICE.name, true)
        activity.restart()
        activity.stop()
        waitForMain { client.getPlayState() == PlayState.PAUSED }
        assertEquals(true, stats.isAppInBackground)
        activity.restart()
        // Coming back to the foreground resumes playback and clears the background mark.
        waitForMain { client.getPlayState() == PlayState.PLAYING }
        assertEquals(false, stats.isAppInBackground)
        AuthBridge.authBridge = signedOut
    }

    @Test
    fun networkLossPausesAndItsReturnRestartsOnlyThatPause() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val player = AudioPlayerNetworkStateListener(connectivity, client)
        // Sends loss or return to every network callback registered so far.
        fun network(lost: Boolean) = shadowOf(connectivity).networkCallbacks.forEach {
            if (lost) it.onLost(ShadowNetwork.newInstance(1)) else it.onAvailable(ShadowNetwork.newInstance(1))
        }
        playing()
        player.start()
        network(lost = true)
        waitForMain { client.getPlayState() == PlayState.PAUSED }
        // A pause caused by network loss is recorded in the music preferences.
        assertEquals(true, MusicPrefs.getInstance().isPausedByNetwork())
        network(lost = false)
        waitForMain { client.getPlayState() == PlayState.PLAYING }
        client.pausePlayback()
        waitForMain { client.getPlayState() == PlayState.PAUSED }
        // After a user pause, a returning network does not resume playback, because that pause was
        // not the network's.
        network(lost = false)
        waitForMain { true }
        assertEquals(PlayState.PAUSED, client.getPlayState())
        player.stop()
        assertEquals(1, shadowOf(connectivity).networkCallbacks.size) // the service's, until it is destroyed
        player.start()
        // Releasing after another start still leaves a single callback registered.
        player.release()
        assertEquals(1, shadowOf(connectivity).networkCallbacks.size)
    }
}
