/*
 * Drives a player connected to the audio service and records each listener callback as a text
 * event. waitForMain waits for the main thread until the given condition holds. Advancing the main
 * looper by 1100 ms lets the current track run to its end, so completion and the move to the next
 * track can be observed.
 */
package com.vk.audioipc

import android.os.Looper
import com.vk.music.player.PauseReason
import com.vk.music.player.PlayState
import com.vtosters.lite.waitForMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AudioPlayerClientTest {

    @Test
    fun playsTheTrackListThroughTheService() {
        val player = connectedPlayer()
        val listener = RecordingListener()
        player.addListener(listener)

        player.setTracks(listOf(track(11), track(12)))
        player.start()
        waitForMain { listener.events.size >= 3 }
        // Setting the list, then starting, gives the list event, a change to index 0 with id 11,
        // and play.
        assertEquals(listOf("list [11, 12]", "change 0 11 true", "play 0 11"), listener.events)
        assertEquals(PlayState.PLAYING, player.getPlayState())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        waitForMain { listener.events.size >= 6 }
        // When track 11 ends, the player moves by itself to index 1, track 12.
        assertEquals(listOf("complete 0 11", "change 1 12 true", "play 1 12"), listener.events.subList(3, 6))

        var paused = false
        // The runnable passed to pause runs once the pause has taken effect.
        player.pause(PauseReason.USER, Runnable { paused = true })
        waitForMain { listener.events.last() == "pause 1 12" }
        assertEquals(PlayState.PAUSED, player.getPlayState())
        assertEquals(true, paused)

        player.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        waitForMain { listener.events.last() == "list complete" }
        // Reaching the end of the list leaves the track list unchanged.
        assertEquals(listOf(11, 12), player.getTracks().map { it.id })

        player.stop()
        waitForMain { listener.events.last() == "stopped" }
        assertEquals(PlayState.STOPPED, player.getPlayState())
    }

    @Test
    fun startWithoutTracksIsRefused() {
        val player = connectedPlayer()
        val listener = RecordingListener()
        player.addListener(listener)
        player.start()
        waitForMain { listener.events.isNotEmpty() }
        // Starting with no tracks gives a single error event with the exception's simple name and
        // message.
        assertEquals("error IllegalActionException No tracks to play", listener.events.single())
    }
}
