/*
 * DefaultAudioMsgPlayer is driven end to end. A local HttpServer serves one fixed body for any
 * path, a disk cache sits under the app cache dir, and a single executor fills both executor
 * parameters. The callback the player hands out is captured in action, and the test calls
 * onComplete or onCancel on it to let a play request proceed or not. A dynamic Proxy records
 * listener calls: method names go into events and argument arrays into calls at the same index, so
 * calls[i][0] is the player. settle() and played() run the io thread and the main looper so queued
 * and timed work finishes before each assertion.
 */
package com.vk.audiomsg.player.impl

import android.os.Looper.getMainLooper
import com.sun.net.httpserver.HttpServer
import com.vk.audiomsg.player.AudioMsgPlayerListener
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.PrefetchTag
import com.vk.audiomsg.player.Sources
import com.vk.audiomsg.player.SpeakerType
import com.vk.audiomsg.player.Speed
import core.storage.files.cache.FileCacheManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class DefaultAudioMsgPlayerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val source = Sources.defaultSource()
    private val io = Executors.newSingleThreadExecutor()
    private val cacheDir = File(context.cacheDir, "voice")
    /**
     * Written from the server's thread and read by the test thread, hence a copy-on-write list.
     */
    private val requested = CopyOnWriteArrayList<String>()
    /**
     * Port 0 lets the OS choose a free port, which track() reads back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requested += exchange.requestURI.path
            exchange.sendResponseHeaders(200, BYTES.size.toLong())
            exchange.responseBody.use { it.write(BYTES) }
        }
        start()
    }
    /**
     * Set by the lambda passed to the player; the tests use the value it holds after each play
     * call.
     */
    private var action: DefaultAudioMsgPlayer.PlaybackCallback? = null
    private val player = DefaultAudioMsgPlayer(
        context, "voice", cacheDir, emptyList(), ::FileCacheManager, emptyList(), { action = it }, io, io
    )
    private val events = mutableListOf<String>()
    private val calls = mutableListOf<Array<Any?>>()
    /**
     * Every AudioMsgPlayerListener call lands here and is recorded at matching positions in events
     * and calls.
     */
    private val recorder = Proxy.newProxyInstance(
        AudioMsgPlayerListener::class.java.classLoader, arrayOf(AudioMsgPlayerListener::class.java)
    ) { _, method, args ->
        events += method.name
        calls += args
        null
    } as AudioMsgPlayerListener

    @After
    fun tearDown() {
        server.stop(0)
        io.shutdownNow()
    }

    private fun track(id: Long, seconds: Int) =
        AudioMsgTrack(id, "http://127.0.0.1:${server.address.port}/$id.ogg", seconds)

    /**
     * Waiting on an empty task guarantees that earlier io tasks have finished. The main looper is
     * idled afterwards so callbacks they posted run.
     */
    private fun settle() {
        io.submit {}.get()
        shadowOf(getMainLooper()).idle()
    }

    /**
     * Moves the main looper's clock forward by ms so delayed work falls due, then settles.
     */
    private fun played(ms: Long) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))
        settle()
    }

    @Test
    fun playsTheTracksFromTheirUrlsAndTellsEveryEvent() {
        val a = track(1, 1)
        val b = track(2, 1)
        player.addListener(recorder)
        player.setTracks(source, listOf(a, b))
        player.play(source)
        // Cancelling the first play callback leaves the player stopped; the second play is
        // completed and starts playback.
        action!!.onCancel()
        assertFalse(player.isPlaying())
        player.play(source)
        action!!.onComplete()
        assertTrue(player.isPlaying())
        assertEquals(a, player.currentTrack())
        settle()
        // The exact events from registration through the first track's load; any extra or
        // reordered event fails the test.
        assertEquals(
            listOf("onSpeedChanged", "onTracksChanged", "onPlay", "onTrackStarted", "onTrackLoading", "onTrackLoaded", "onTrackLoadFinished"),
            events
        )
        // The downloaded body is somewhere under cacheDir, and walk() finds it whatever the
        // subfolder layout is.
        assertTrue(cacheDir.walk().any { it.isFile && it.readBytes().contentEquals(BYTES) })

        player.setVolume(source, 0.5f)
        player.setSpeed(source, Speed.X2)
        player.setSpeakerType(source, SpeakerType.EARPIECE)
        assertEquals(0.5f, player.volume(), 0f)
        assertEquals(Speed.X2, player.currentSpeed())
        // A new PlayerConfig with the same name reads back X2, so the speed is stored beyond this
        // player instance.
        assertEquals(Speed.X2, PlayerConfig(context, "voice").speed)
        player.pause(source)
        assertTrue(player.isPaused())
        player.togglePlayback(source)
        action!!.onComplete()
        assertTrue(player.isPlaying())
        // Each track lasts 1 s. At X2, 600 ms of looper time passes the end of a, and the next 600
        // ms passes the end of b, after which there is no current track.
        played(600)
        assertEquals(b, player.currentTrack())
        played(600)
        assertNull(player.currentTrack())
        assertTrue(events.containsAll(listOf("onVolumeChanged", "onSpeedChanged", "onSpeakerChanged", "onTrackPaused")))
        assertTrue(events.containsAll(listOf("onProgress", "onTrackFinished", "onTrackEnded")))
        // The third argument of onTrackEnded is the track, and the last track to end is b.
        assertEquals(b, calls[events.lastIndexOf("onTrackEnded")][2])

        player.playTrack(source, a)
        player.clear(source)
        assertEquals(emptyList<AudioMsgTrack>(), player.tracks())
        // clear() reports onTrackStopped as the second-to-last event; the last event is not
        // checked.
        assertEquals("onTrackStopped", events[events.size - 2])
        // Every recorded call passed this player as its first argument.
        assertTrue(calls.all { it[0] === player })
        // Only one request per track reached the server over the whole test.
        assertEquals(listOf("/1.ogg", "/2.ogg"), requested)
    }

    @Test
    fun resetCarriesTheStateOverToANewCache() {
        // Ten-second tracks, so that 5000 ms of playback stays inside b.
        val a = track(1, 10)
        val b = track(2, 10)
        player.setTracks(source, listOf(a, b))
        player.playTrack(source, b)
        settle()
        // At normal speed, 5 s into a 10 s track is halfway, which the progress check after the
        // reset relies on.
        played(5000)
        player.setVolume(source, 0.3f)
        player.setSpeed(source, Speed.X1_5)
        player.setSpeakerType(source, SpeakerType.EARPIECE)
        // The cache subfolders before the reset, used to show that the reset moves to a new
        // folder.
        val oldDirs = cacheDir.list()!!.toList()
        // The listener is added only now, so events and calls hold only what the reset emits.
        player.addListener(recorder)

        player.reset(source)
        settle()
        assertEquals(listOf(a, b), player.tracks())
        assertEquals(b, player.currentTrack())
        assertEquals(0.3f, player.volume(), 0f)
        assertEquals(Speed.X1_5, player.currentSpeed())
        // The reset announces the speaker type to listeners again; the third argument is the
        // value.
        assertEquals(SpeakerType.EARPIECE, calls[events.indexOf("onSpeakerChanged")][2])
        played(100)
        // Progress, the fourth argument, is at least 0.5 after the reset, so the position carries
        // over instead of starting from zero.
        assertTrue(calls[events.indexOf("onProgress")][3] as Float >= 0.5f)
        // Exactly one cache folder remains and it is not one of the old ones, so the reset
        // replaced the cache folder.
        assertEquals(1, cacheDir.list()!!.size)
        assertFalse(cacheDir.list()!!.first() in oldDirs)

        player.pause(source)
        // Resetting a paused player keeps it paused on the same track.
        player.reset(source)
        settle()
        assertTrue(player.isPaused())
        assertEquals(b, player.currentTrack())
    }

    @Test
    fun anUnreachableUrlEndsInErrors() {
        // Opening and closing a ServerSocket on port 0 yields a local port where nothing listens,
        // so the download cannot connect.
        val port = ServerSocket(0).use { it.localPort }
        player.addListener(recorder)
        player.playTrack(source, AudioMsgTrack(3, "http://127.0.0.1:$port/3.ogg", 1))
        settle()
        assertTrue(events.containsAll(listOf("onPlayError", "onTrackError")))
        assertFalse(player.isPlaying())
    }

    @Test
    fun prefetchLoadsIntoTheCacheAndCanBeCancelledOrStopped() {
        val a = track(1, 1)
        val b = track(2, 1)
        val port = ServerSocket(0).use { it.localPort }
        val broken = AudioMsgTrack(3, "http://127.0.0.1:$port/3.ogg", 1)
        player.addListener(recorder)
        player.prefetch(source, PrefetchTag("chat"), listOf(a, broken))
        settle()
        // Both prefetches start, the good one finishes, the broken one errors, and completion is
        // reported once for the whole batch.
        assertEquals(
            listOf("onSpeedChanged", "onPrefetchStarted", "onPrefetchStarted", "onTrackPrefetched", "onPrefetchError", "onPrefetchCompleted"),
            events
        )
        // The tracks argument of onPrefetchCompleted lists the whole batch, the failed track
        // included.
        assertEquals(listOf(a, broken), calls.last()[2])

        player.prefetch(source, PrefetchTag("chat"), listOf(b))
        // Cancelling under a different tag does nothing; only the matching "chat" tag cancels, and
        // the cancel reports b.
        player.cancelPrefetch(source, PrefetchTag("other"), listOf(b))
        player.cancelPrefetch(source, PrefetchTag("chat"), listOf(b))
        assertEquals(listOf(b), calls.last()[2])
        player.prefetch(source, PrefetchTag("chat"), listOf(b))
        // stopPrefetch cancels the pending prefetch without being given a tag.
        player.stopPrefetch(source)
        settle()
        assertEquals(listOf("onPrefetchCancelled", "onPrefetchStarted", "onPrefetchCancelled"), events.takeLast(3))

        player.playTrack(source, a)
        settle()
        assertTrue("onTrackLoaded" in events)
        // a was prefetched earlier, so playing it loads without a second request to the server.
        assertEquals(1, requested.count { it == "/1.ogg" })
    }

    @Test
    fun aReleasedPlayerAnswersReleased() {
        // Sets isReleased on the private state field by reflection, then checks that isReleased()
        // reports it.
        val field = DefaultAudioMsgPlayer::class.java.getDeclaredField("state").apply { isAccessible = true }
        (field.get(player) as PlayerState).isReleased = true
        assertTrue(player.isReleased())
    }

    private companion object {
        /**
         * The fixed body served for every path; the cache check compares file contents against it.
         */
        val BYTES = ByteArray(2048) { it.toByte() }
    }
}
