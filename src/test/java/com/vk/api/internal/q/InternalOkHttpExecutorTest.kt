/*
 * Tests the executor against a local API server, covering method calls, long poll, plain URL calls
 * and pings, ranged resumable uploads, and routing through a pluggable HTTP request executor.
 * setUp starts the server, builds the executor with API version 5.119 and saves a token the server
 * issued for user 7, so calls without their own token are accepted. tearDown clears the helper's
 * routing before closing the server, so routing set by one test does not reach the next. Each
 * assertion about what went over the wire reads the server's record, through takeRequest or by
 * draining its requests queue.
 */
package com.vk.api.internal.q

import com.vk.api.internal.HttpRequestExecutorHelper
import com.vk.api.internal.MethodCall
import com.vk.api.internal.PingCall
import com.vk.api.sdk.VK
import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.chain.ChainArgs
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.api.sdk.okhttp.OkHttpExecutorConfig
import com.vk.httpexecutor.api.HttpRequestExecutor
import com.vk.httpexecutor.api.HttpRequestInterceptor
import com.vk.httpexecutor.okhttp.OkHttpRequestExecutor
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import localserver.LocalApiServer
import localserver.pushLongPollUpdate
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InternalOkHttpExecutorTest {
    private lateinit var server: LocalApiServer
    private lateinit var executor: InternalOkHttpExecutor
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * One shared messages.getLongPollServer call with no token of its own. Its answer supplies the
     * server, key and ts that the long poll calls need.
     */
    private val longPollServer = InternalOkHttpMethodCall(MethodCall.Builder().method("messages.getLongPollServer").build())

    @Before
    fun setUp() {
        server = LocalApiServer.start()
        executor = InternalOkHttpExecutor(OkHttpExecutorConfig(VKApiConfig(context, 1, null, version = "5.119")))
        VK.saveAccessToken(context, 7, server.issueToken(7), null, false)
    }

    @After
    fun tearDown() {
        HttpRequestExecutorHelper.setup(null, emptySet(), false)
        server.close()
    }

    /**
     * Needs two round trips: the method call for server, key and ts, then the long poll check
     * against them. Under routing both of them count as routed requests.
     */
    private fun longPoll(): JSONObject {
        val lp = JSONObject(executor.executeMethodCall(longPollServer)).getJSONObject("response")
        return JSONObject(executor.checkLongPoll(OkHttpLongPollCall(lp.getString("server"), lp.getString("key"), lp.getLong("ts"), 3, 0)))
    }

    @Test
    fun methodCallSendsTokenAndVersionToTheConfiguredHost() {
        // The third component is checked against the exact byte count of the request body the
        // server received.
        val (body, _, sent) = executor.executeWithTiming(longPollServer, true)
        assertTrue(JSONObject(body).getJSONObject("response").has("key"))
        val request = server.takeRequest()!!
        assertEquals("5.119", request.params["v"])
        assertEquals("1", request.header("X-Get-Processing-Time"))
        assertEquals(request.body.size.toLong(), sent)
        // A per-call token overrides the saved one. The refusal comes back as a normal body
        // holding an error object with code 5, not as an exception.
        val refused = InternalOkHttpMethodCall(MethodCall.Builder().method("messages.getLongPollServer").build(), accessToken = "wrong")
        assertEquals(5, JSONObject(executor.executeMethodCall(refused)).getJSONObject("error").getInt("error_code"))
    }

    @Test
    fun longPollGetsTheUpdatesAfterTs() {
        // This update is pushed before ts is fetched, so it falls behind ts. Only the one pushed
        // afterwards, [4,2], comes back.
        server.pushLongPollUpdate(JSONArray().put(4).put(1))
        val lp = JSONObject(executor.executeMethodCall(longPollServer)).getJSONObject("response")
        server.pushLongPollUpdate(JSONArray().put(4).put(2))
        val call = OkHttpLongPollCall(lp.getString("server"), lp.getString("key"), lp.getLong("ts"), 3, 1500, listOf(OkHttpLongPollCall.Mode.ATTACHMENTS, OkHttpLongPollCall.Mode.PTS))
        val answer = JSONObject(executor.checkLongPoll(call))
        assertEquals("[[4,2]]", answer.getJSONArray("updates").toString())
        // Drains the recorded requests and keeps the last, which is the long poll check. Its 1500
        // goes out as wait=1, and the two modes together go out as mode=34.
        val request = generateSequence { server.requests.poll() }.last()
        assertEquals("34", request.params["mode"])
        assertEquals("1", request.params["wait"])
        // A bad key with ts 0 is answered with a body carrying failed=2, which the executor
        // returns rather than throwing.
        assertEquals(2, JSONObject(executor.checkLongPoll(OkHttpLongPollCall(lp.getString("server"), "bad", 0, 3, 0))).getInt("failed"))
    }

    @Test
    fun urlCallCarriesTheCaptchaAnswerAndPingTellsSuccess() {
        // The ChainArgs pair travels as the captcha_sid and captcha_key parameters of the URL
        // call.
        assertEquals("ok", executor.executeUrlCall(OkHttpUrlCall("https://${server.host}/ping", 1000, ChainArgs("sid1", "key1"))))
        val request = server.takeRequest()!!
        assertEquals("sid1", request.params["captcha_sid"])
        assertEquals("key1", request.params["captcha_key"])
        // ping answers true for a path the server serves and false for one it does not.
        assertTrue(executor.ping(PingCall("https://${server.host}/ping", 1000)))
        assertFalse(executor.ping(PingCall("https://${server.host}/nowhere", 1000)))
    }

    @Test
    fun resumableUploadSendsEachRangeWhole() {
        // A 10-byte file holding the values 0 to 9. The part helper makes ranges with inclusive
        // ends against a default total of 10.
        val file = File(context.cacheDir, "part.bin").apply { writeBytes(ByteArray(10) { it.toByte() }) }
        fun part(from: Long, to: Long, total: Long = 10) =
            OkHttpResumableUploadCall("https://${server.host}/upload", file, "a\"b.bin", "application/octet-stream", "s1", from, to, total)
        var progress = 0L
        // The range 0 to 5 is 6 bytes, so the progress callback ends at 6 and the header reads
        // bytes 0-5/10.
        assertFalse(executor.resumableUpload(part(0, 5)) { written, _ -> progress = written }.isCompleted)
        assertEquals(6L, progress)
        val first = server.takeRequest()!!
        assertEquals("bytes 0-5/10", first.header("Content-Range"))
        assertEquals("s1", first.header("Session-ID"))
        // The closing range 6 to 9 completes the session, and the server answers with a direct
        // link built from session s1.
        val done = executor.resumableUpload(part(6, 9), null)
        assertTrue(done.isCompleted)
        assertEquals("https://${server.host}/files/s1", done.directLink)
        // A total of 3 is smaller than the range, so the server answers 416. The executor throws,
        // and its message begins with the HTTP status.
        val error = assertThrows(VKApiIllegalResponseException::class.java) { executor.resumableUpload(part(0, 5, total = 3), null) }
        assertTrue(error.message!!.startsWith("HTTP '416 (Range Not Satisfiable)'"))
    }

    @Test
    fun enabledMethodsAndLongPollGoThroughTheHttpExecutor() {
        // Counts every request that passes through the interceptor of the pluggable executor.
        val routed = AtomicInteger()
        val http = OkHttpRequestExecutor(context)
        http.addInterceptor(object : HttpRequestInterceptor {
            override fun intercept(executor: HttpRequestExecutor, chain: HttpRequestInterceptor.Chain) =
                chain.proceed(chain.request).also { routed.incrementAndGet() }
        })
        // Routes only messages.getLongPollServer, plus long poll, through the interceptor.
        HttpRequestExecutorHelper.setup(http, setOf("messages.getLongPollServer"), longPoll = true)
        assertTrue(longPoll().has("updates"))
        val (body, _, length) = executor.executeWithTiming(longPollServer, true)
        // On the routed path the third value equals the length of the response body, not the bytes
        // sent as on the direct path.
        assertEquals(body.length.toLong(), length)
        // Three routed requests: two from longPoll() and one from executeWithTiming.
        assertEquals(3, routed.get())
    }
}
