/*
 * Runs GfycatUtils against the local server, whose issued token is set as the API credentials when
 * the field is initialised, so each test gets a fresh server and token. The first test traces
 * caching: top GIFs fetched at 0 s are reused at 299 s and fetched again at 301 s, while the token
 * is requested only once across all calls.
 */
package com.vk.attachpicker.stickers.selection.gfycat

import com.vk.api.base.ApiConfig
import localserver.LocalApiServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GfycatUtilsTest {

    private val server = LocalApiServer.start().also { ApiConfig.instance.setCredentials(it.issueToken(7), "") }

    @After
    fun close() = server.close()

    @Test
    fun searchesAndCachesTopGifsWithOneToken() {
        val found = GfycatUtils.search("cat").blockingFirst()
        assertEquals(listOf("HappyDancingCat", "SleepyCat"), found.stickers.map { it.id })
        assertTrue(found.stickers[0].url.endsWith("/HappyDancingCat.webp"))
        // 180_000 is the size the server's fixture reports for this sticker.
        assertEquals(180_000, found.stickers[0].size)

        val top = GfycatUtils.loadTopGifs().blockingFirst()
        assertEquals(listOf("HappyDancingCat", "SleepyCat", "ThumbsUp", "PartyParrot"), top.map { it.id })
        ShadowSystemClock.advanceBy(Duration.ofSeconds(299))
        assertEquals(top, GfycatUtils.loadTopGifs().blockingFirst())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        assertEquals(top, GfycatUtils.loadTopGifs().blockingFirst())
        // Drains everything the server recorded during this test.
        val paths = generateSequence { server.requests.poll() }.map { it.path }.toList()
        assertEquals(1, paths.count { it == "/method/stories.getGfycatToken" })
        // Search, the first top load and the reload at 301 s: three /v1/ requests in that order.
        assertEquals(listOf("/v1/stickers/search", "/v1/stickers", "/v1/stickers"), paths.filter { it.startsWith("/v1/") })
    }

    @Test
    fun failedRequestReachesSubscriberAsError() {
        GfycatUtils.search("cat").blockingFirst()
        server.close()
        // With the server closed, the failure reaches the subscriber as an error, which is mapped
        // here to its class name.
        val error = GfycatUtils.search("cat").map { "no error" }.onErrorReturn { it.javaClass.simpleName }.blockingFirst()
        assertTrue(error, error.endsWith("Exception"))
    }

    @Test
    fun answerWithoutItemsIsEmpty() {
        // An answer with no items gives an empty sticker list instead of failing.
        val data = GfycatData.fromJson(JSONObject("{\"cursor\":\"\"}"))
        assertEquals(emptyList<Any>(), data.stickers)
    }
}
