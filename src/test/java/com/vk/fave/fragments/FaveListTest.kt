/*
 * Runs FaveFragment against a LocalApiServer seeded with one untagged video and thirty tagged
 * posts, and checks what the presenter shows and what it requests. open rebuilds the host activity
 * and the fragment with the given arguments. faveGets drains the server's request log, so each
 * check sees only the requests made since the previous check. NotificationCenter events drive the
 * list updates, and tearDown sets countPagination back to true after the first test changes it.
 */
package com.vk.fave.fragments

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.core.events.notifications.NotificationCenter
import com.vk.api.sdk.VK
import com.vk.dto.common.Image
import com.vk.dto.common.VideoAttachment
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.Videos
import com.vk.fave.FaveController
import com.vk.fave.entities.FaveItem
import com.vk.fave.entities.FaveMetaInfo
import com.vk.fave.entities.FaveSource
import com.vk.fave.entities.FaveTag
import com.vk.fave.entities.FaveType
import com.vtosters.lite.waitForMain
import localserver.LocalApiServer
import localserver.faveTags
import localserver.faves
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FaveListTest {

    private val user = 11
    private val work = FaveTag(1, "work")
    private val music = FaveTag(2, "music")
    private lateinit var server: LocalApiServer
    private var activity: ActivityController<FragmentActivity>? = null

    private fun tags(vararg tags: FaveTag) = JSONArray(tags.map { JSONObject().put("id", it.id).put("name", it.name) })

    @Before
    fun setUp() {
        server = LocalApiServer.start()
        // Saves a token issued by the local server for this user before any fragment sends
        // requests.
        VK.saveAccessToken(RuntimeEnvironment.getApplication(), user, server.issueToken(user), null, false)
        server.faveTags(user).addAll(listOf(work, music).map { JSONObject().put("id", it.id).put("name", it.name) })
        // The video has no tags and is added before the posts, so it is the first item shown, as
        // clip.
        server.faves(user).add(JSONObject().put("type", "video").put("tags", tags())
            .put("video", JSONObject().put("owner_id", 3).put("id", 9).put("title", "clip")))
        // posts 1..30: even ones tagged work, odd ones music
        for (i in 1..30) server.faves(user).add(JSONObject().put("type", "post").put("tags", tags(if (i % 2 == 0) work else music))
            .put("post", JSONObject().put("owner_id", 5).put("id", i).put("text", "post $i")))
    }

    @After
    fun tearDown() {
        activity?.pause()?.stop()?.destroy()
        server.close()
        FaveController.countPagination = true
    }

    private fun open(vararg args: Pair<String, Any>): FaveFragment {
        // Tears down any earlier host so each call starts from a fresh activity.
        activity?.pause()?.stop()?.destroy()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { activity = it }
        val fragment = FaveFragment()
        fragment.arguments = Bundle().apply {
            // Values are stored by type: a String as a string, a FaveTag as a parcelable, and
            // anything else cast to FaveType.
            args.forEach { (k, v) -> if (v is String) putString(k, v) else if (v is FaveTag) putParcelable(k, v) else putSerializable(k, v as FaveType) }
        }
        activity.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun FaveFragment.texts() = presenter.getDisplayItems().map { it.text }

    private fun fireEvent(event: Int, obj: Any?) = NotificationCenter.getInstance().notifyListeners(event, 0, obj)

    /**
     * Polls until the queue is empty, so each call consumes the requests seen so far; a missing
     * parameter shows as null.
     */
    private fun faveGets() = generateSequence { server.requests.poll() }.filter { it.path == "/method/fave.get" }
        .map { listOf("offset", "count", "item_type", "tag_id").map { k -> it.params[k] } }.toList()

    @Test
    fun loadsPagesByCountOrUntilTheEnd() {
        for (count in listOf(true, false)) {
            FaveController.countPagination = count
            val fragment = open("source" to "menu")
            assertEquals(FaveSource.MENU, fragment.presenter.source)
            val helper = fragment.presenter.paginationHelper!!
            // The condition calls loadNext and then checks for all 31 items: 1 video plus 30
            // posts.
            waitForMain { helper.loadNext(); fragment.texts().size == 31 }
            assertFalse(helper.hasMore())
            assertEquals(listOf("clip", "post 1"), fragment.texts().take(2))
            // Both modes make two requests, at offset 0 and offset 25 with count 25, and no type
            // or tag filter.
            assertEquals(listOf(listOf("0", "25", null, null), listOf("25", "25", null, null)), faveGets())
        }
    }

    @Test
    fun keepsAPostListInStepWithEvents() {
        // The POST type adds item_type=post to each request and leaves out the video, so 30 posts
        // are shown.
        val fragment = open("fave_type" to FaveType.POST)
        val presenter = fragment.presenter
        // the first page preloads the next one
        waitForMain { fragment.texts().size == 30 }
        assertEquals(listOf(listOf("0", "25", "post", null), listOf("25", "25", "post", null)), faveGets())

        // faved through the controller: the server gets it, the list shows it first
        presenter.addToFaves(RuntimeEnvironment.getApplication(), Post(5, 100, "new", false), FaveMetaInfo("feed"))
        waitForMain { presenter.newsEntries.size == 31 }
        assertEquals(Post(5, 100, "", true), (presenter.newsEntries[0] as FaveEntry).faveItem.favable)
        // The add request carries the post's owner and id and the ref given in FaveMetaInfo.
        assertEquals("5 100 feed", server.requests.toList().last { it.path == "/method/fave.addPost" }.params.let { "${it["owner_id"]} ${it["id"]} ${it["ref"]}" })
        assertTrue(server.faves(user)[0].getJSONObject("post").getInt("id") == 100)

        // a faved video does not pass the type filter
        fireEvent(117, FaveEntry(FaveItem(VideoAttachment(VideoFile(0, Image(emptyList()), "", ownerId = 3, videoId = 8, isFaved = true)), emptyList())))
        assertEquals(31, presenter.newsEntries.size)

        // an unfaved entry is refreshed in place, then removed by 1202
        val unfaved = FaveEntry(FaveItem(Post(5, 1, "post 1", false), emptyList()))
        fireEvent(117, unfaved)
        // Index 1 holds post 1, because the new post sits at index 0; post 1 stays in the list but
        // is marked as no longer faved.
        assertTrue((presenter.newsEntries[1] as FaveEntry).faveItem.favable.isFaved.not())
        fireEvent(1202, unfaved)
        assertEquals(30, presenter.newsEntries.size)

        // an edited faved post replaces its entry
        fireEvent(102, Post(5, 2, "edited", true))
        // Index 1 now holds post 2, since post 1 was removed.
        assertEquals("edited", fragment.texts()[1])

        // a renamed and a removed tag follow in the entries that carry them
        fireEvent(1205, FaveTag(1, "job"))
        fireEvent(1204, music)
        // Entries 1 and 2 are posts 2 and 3: post 2 had tag 1, now named job, and post 3 has lost
        // the music tag.
        assertEquals(listOf(listOf("job"), emptyList()), (1..2).map { (presenter.newsEntries[it] as FaveEntry).faveItem.tags.map { t -> t.name } })

        // a tag filter reloads while resumed; otherwise it is only kept
        fireEvent(1201, work)
        // Fifteen even posts carry work, so the reload returns one page requested with tag_id 1.
        waitForMain { fragment.texts().size == 15 }
        assertEquals(listOf(listOf("0", "25", "post", "1")), faveGets())
        activity!!.pause()
        fireEvent(1201, null)
        // The looper is idled so that any posted reload would have run; the list still holds the
        // 15 tagged entries.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, presenter.faveTag)
        assertEquals(15, presenter.newsEntries.size)
    }

    @Test
    fun tagFilterFromArgumentsAndVideoReplacement() {
        // The tag given as an argument filters the first load to the 15 work posts.
        val fragment = open("fave_tag" to work)
        val presenter = fragment.presenter
        waitForMain { fragment.texts().size == 15 }
        assertEquals(work, presenter.faveTag)

        // The untagged post does not match the work filter and is not added.
        fireEvent(117, FaveEntry(FaveItem(Post(5, 200, "untagged", true), emptyList())))
        assertEquals(15, presenter.newsEntries.size)

        fireEvent(1201, null)
        // After the filter is cleared, at least the first page of 25 is waited for, so the video
        // is back at index 0 before it is replaced.
        waitForMain { fragment.texts().size >= 25 }
        fireEvent(102, Videos(VideoAttachment(VideoFile(0, Image(emptyList()), "", ownerId = 3, videoId = 9, title = "new clip", isFaved = true))))
        assertEquals("new clip", fragment.texts()[0])
    }

    @Test
    fun closingTheListWhileAPageLoadsEndsTheLoadQuietly() {
        val answer = CountDownLatch(1)
        val get = server.methods["fave.get"]!!
        // Wraps the fave.get handler so it blocks on the latch, keeping a page request in flight
        // while the activity is destroyed.
        server.methods["fave.get"] = { request -> answer.await(); get(request) }
        val io = Executors.newSingleThreadExecutor()
        val undelivered = ArrayList<Throwable>()
        // IO work runs on a single thread that can be shut down and awaited, and the error handler
        // collects any error that reached no subscriber.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(io, true) }
        RxJavaPlugins.setErrorHandler { undelivered += it }
        try {
            open()
            waitForMain { server.requests.any { it.path == "/method/fave.get" } }
            activity!!.pause().stop().destroy()
            activity = null
            // The response is released only after teardown; the empty list below means the late
            // result raised no undelivered error.
            answer.countDown()
            io.shutdown()
            assertTrue(io.awaitTermination(5, TimeUnit.SECONDS))
            assertEquals(emptyList<Throwable>(), undelivered)
        } finally {
            RxJavaPlugins.reset()
        }
    }
}
