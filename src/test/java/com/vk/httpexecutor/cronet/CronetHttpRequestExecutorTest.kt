/*
 * Runs the Cronet-backed executor against a local HTTPS server started fresh for each test, with a
 * moved path that answers 302 and points to /ping. The tests cover sequential requests under a
 * waiting limit with metrics, a token-authorized POST whose JSON reply is parsed, redirect
 * handling switched by a constructor flag, the error after the server closes, and net-log start,
 * stop and clear. Each test builds its own executor from the Robolectric application context.
 */
package com.vk.httpexecutor.cronet

import com.vk.httpexecutor.api.HttpMethod
import com.vk.httpexecutor.api.HttpMetrics
import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.HttpRequestBodyText
import com.vk.httpexecutor.api.exceptions.HttpRedirectException
import java.io.File
import java.net.ConnectException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import localserver.LocalApiServer
import localserver.LocalApiServer.Reply
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CronetHttpRequestExecutorTest {
    private lateinit var server: LocalApiServer
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Uses the current server's host, so it may only be called after setUp has started the server.
     */
    private fun get(path: String) = HttpRequest(HttpMethod.GET, "https://${server.host}/$path")

    @Before
    fun setUp() {
        server = LocalApiServer.start()
        // The Location is relative, so it resolves against the host of the request.
        server.paths["moved"] = { Reply(302, "", headers = mapOf("Location" to "/ping")) }
    }

    @After
    fun tearDown() = server.close()

    @Test(timeout = 30_000)
    fun requestsAndUploadsWithinTheHostLimit() {
        // With maxWaitingRequests = 1, the 30 s timeout on the test turns a permit that is never
        // given back into a failure rather than a hang.
        val executor = CronetHttpRequestExecutor(context, maxWaitingRequests = 1)
        val metrics = LinkedBlockingQueue<HttpMetrics>()
        executor.addMetricsListener { _, _, _, m -> metrics.add(m) }
        // One request at a time to the host: the second waits for the first one's permit to be given back.
        repeat(2) {
            val response = executor.execute(get("ping"))
            assertEquals(200, response.code)
            assertEquals("cronet", response.executor)
            assertEquals("ok", response.bodyText())
        }
        // Metrics arrive apart from the response, so poll waits up to 5 s; 2 bytes matches the ok
        // body.
        assertEquals(2L, metrics.poll(5, TimeUnit.SECONDS)!!.receivedBytes)
        // The token is issued by this server for user 7, so the POST is authorized; the reply must
        // carry response.key.
        val form = HttpRequestBodyText("v=5.119&access_token=" + server.issueToken(7))
        val answer = executor.execute(HttpRequest(HttpMethod.POST, "https://${server.host}/method/messages.getLongPollServer", body = form))
        assertNotNull(JSONObject(answer.bodyText()).getJSONObject("response").getString("key"))
    }

    @Test
    fun redirectsByFlagsAndErrorsMapped() {
        // By default the redirect is followed to /ping; with bodyCaptureEnabled = false the same
        // 302 comes out as HttpRedirectException instead.
        assertEquals("ok", CronetHttpRequestExecutor(context).execute(get("moved")).bodyText())
        assertThrows(HttpRedirectException::class.java) {
            CronetHttpRequestExecutor(context, bodyCaptureEnabled = false).execute(get("moved"))
        }
        // The server is closed before the request, so the connection fails and surfaces as
        // ConnectException.
        server.close()
        assertThrows(ConnectException::class.java) { CronetHttpRequestExecutor(context).execute(get("ping")) }
    }

    @Test
    fun netLogStartsStopsAndClears() {
        val dir = File(context.filesDir, "netlog")
        val executor = CronetHttpRequestExecutor(context, netLogDirectory = dir)
        // startNetLog and stopNetLog both return the log directory.
        assertEquals(dir, executor.startNetLog())
        assertTrue(executor.isNetLogActive())
        executor.execute(get("ping")).bodyText()
        assertEquals(dir, executor.stopNetLog())
        assertFalse(executor.isNetLogActive())
        // Some file under the directory mentions /ping, so the request made between start and stop
        // was logged.
        assertTrue(dir.walk().any { it.isFile && it.readText().contains("/ping") })
        executor.clearNetLog()
        // clearNetLog removes the directory itself, not only its files.
        assertFalse(dir.exists())
    }
}
