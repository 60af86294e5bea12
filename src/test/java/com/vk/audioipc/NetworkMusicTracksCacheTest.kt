/*
 * These tests run NetworkMusicTracksCache against a LocalApiServer. Missing tracks are fetched in
 * batches and kept, podcast episodes go through a separate API method, and failures surface as
 * specific exception types. Each test starts its own server and closes it afterwards. requested()
 * drains the server's request queue, so each call sees only the requests made since the previous
 * call.
 */
package com.vk.audioipc

import com.vk.audioipc.core.exception.NetworkException
import com.vk.audioipc.core.exception.PlayerException
import com.vk.audioipc.core.exception.UnknownException
import com.vk.audioipc.core.network.NetworkMusicTracksCache
import com.vk.dto.music.MusicTrack
import com.vk.music.player.PlayerMode
import com.vk.music.utils.ThrowableUtils
import localserver.LocalApiServer
import localserver.addAudio
import localserver.addEpisode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class NetworkMusicTracksCacheTest {

    private val server = LocalApiServer.start()
    private val cache = NetworkMusicTracksCache(Executors.newSingleThreadExecutor(), ThrowableUtils())

    @After
    fun close() = server.close()

    /**
     * Maps each matching request to the parameter that carries the asked-for ids: "audios" for
     * audio.getById, "start_episode_id" otherwise. generateSequence stops at the first null poll,
     * that is, when the queue is empty. Requests to other methods are consumed and dropped.
     */
    private fun requested(method: String) = generateSequence { server.requests.poll() }
        .filter { it.path == "/method/$method" }.map { it.params.getValue(if (method == "audio.getById") "audios" else "start_episode_id") }.toList()

    @Test
    fun loadsMissingTracksFromTheServerInChunks() {
        (1..300).forEach { server.addAudio(5, it, "Track $it", 60) }
        val target = mutableListOf<MusicTrack>()
        // The ids are passed in descending order, and the assertion below shows that target keeps
        // the order they were given in.
        cache.loadTracks(target, (300 downTo 1).map { "5_$it" }, PlayerMode.AUDIO, false)
        assertEquals((300 downTo 1).toList(), target.map { it.id })
        // The 300 ids go out as two requests of 249 and 51. Sorting and then reversing makes the
        // check independent of which request was sent first.
        assertEquals(listOf(249, 51), requested("audio.getById").map { it.split(',').size }.sorted().reversed())
        assertEquals("Track 7", cache.findTrack("7", PlayerMode.AUDIO).title)
        // Looking up track 7 by the bare id "7" after the load made no new audio.getById request,
        // so loaded tracks are served from the cache.
        assertEquals(emptyList<String>(), requested("audio.getById"))

        (401..440).forEach { server.addEpisode(-9, it, "Episode $it", 600) }
        assertEquals("Episode 402", cache.findTrack("-9_402", PlayerMode.PODCAST).title)
        cache.loadTracks(target, listOf("-9_406", "-9_405"), PlayerMode.PODCAST, true)
        assertEquals(listOf(406, 405), target.map { it.id })
        // Exactly one episode request was made, starting at 405, yet both 406 and 405 ended up in
        // target. The earlier lookup of -9_402 made no request to this method.
        assertEquals(listOf("405"), requested("podcasts.getEpisodes"))
    }

    @Test
    fun failuresKeepTheirKind() {
        assertThrows(NetworkException::class.java) { cache.findTrack("5_404", PlayerMode.AUDIO) }
        assertThrows(NetworkException::class.java) { cache.findTrack("-9_404", PlayerMode.PODCAST) }
        // A podcast id without the owner part fails with UnknownException, unlike the
        // NetworkException for a missing episode just above.
        assertThrows(UnknownException::class.java) { cache.findTrack("404", PlayerMode.PODCAST) }
        // An empty id list with the last flag set is rejected as a PlayerException.
        assertThrows(PlayerException::class.java) { cache.loadTracks(mutableListOf(), emptyList(), PlayerMode.AUDIO, true) }
        // Once the server is closed, even a well-formed audio id fails as a NetworkException.
        server.close()
        assertThrows(NetworkException::class.java) { cache.findTrack("5_1", PlayerMode.AUDIO) }
    }
}
