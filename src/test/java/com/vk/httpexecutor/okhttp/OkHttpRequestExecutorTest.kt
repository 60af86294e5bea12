/*
 * Runs the OkHttp-backed executor against a fresh local HTTPS server per test, whose moved path
 * redirects to /ping. The tests check that an added interceptor can swap the request before it is
 * sent, the fields of the response and the metrics reported, that redirects are followed unless
 * followRedirects is false, and that a failed connection's exception chain carries the
 * CauseException passed to execute.
 */
package com.vk.httpexecutor.okhttp

import com.vk.httpexecutor.api.HttpMethod
import com.vk.httpexecutor.api.HttpMetrics
import com.vk.httpexecutor.api.HttpProtocol
import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.HttpRequestExecutor
import com.vk.httpexecutor.api.HttpRequestInterceptor
import com.vk.httpexecutor.api.exceptions.CauseException
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import localserver.LocalApiServer
import localserver.LocalApiServer.Reply
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OkHttpRequestExecutorTest {
    private lateinit var server: LocalApiServer
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = LocalApiServer.start()
        server.paths["moved"] = { Reply(302, "", headers = mapOf("Location" to "/ping")) }
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun executesThroughInterceptorsAndReportsMetrics() {
        val executor = OkHttpRequestExecutor(context)
        val metrics = LinkedBlockingQueue<HttpMetrics>()
        executor.addMetricsListener { _, _, _, m -> metrics.add(m) }
        // The interceptor sends a new GET with ?via=interceptor appended; the server's record of
        // the request proves that the swapped request is the one sent.
        executor.addInterceptor(object : HttpRequestInterceptor {
            override fun intercept(executor: HttpRequestExecutor, chain: HttpRequestInterceptor.Chain) =
                chain.proceed(HttpRequest(HttpMethod.GET, chain.request().url + "?via=interceptor"))
        })
        val response = executor.execute(HttpRequest(HttpMethod.GET, "https://${server.host}/ping"))
        assertEquals(200, response.code)
        assertEquals("okhttp", response.executor)
        assertEquals(HttpProtocol.HTTP_1_1, response.protocol)
        // headers() maps each name to a list of values, and first() takes the first of them.
        assertEquals("text/plain", response.headers()["Content-Type"]?.first())
        assertEquals("ok", response.bodyText())
        assertEquals("interceptor", server.takeRequest()!!.params["via"])
        // Metrics come apart from the response, so poll waits up to 5 s; 2 bytes matches the ok
        // body.
        assertEquals(2L, metrics.poll(5, TimeUnit.SECONDS)!!.receivedBytes)
    }

    @Test
    fun redirectsFollowedOnlyWhenAsked() {
        val url = "https://${server.host}/moved"
        assertEquals("ok", OkHttpRequestExecutor(context).execute(HttpRequest(HttpMethod.GET, url)).bodyText())
        // With followRedirects = false the 302 comes back as an ordinary response rather than as
        // an error.
        assertEquals(302, OkHttpRequestExecutor(context, followRedirects = false).execute(HttpRequest(HttpMethod.GET, url)).code)
    }

    @Test
    fun failureCarriesWhereTheRequestWasMade() {
        val url = "https://${server.host}/ping"
        server.close()
        // The caller creates this marker and hands it to execute.
        val cause = CauseException()
        val error = assertThrows(IOException::class.java) {
            // The 2000 ms connect timeout bounds how long the attempt against the closed server
            // can take.
            OkHttpRequestExecutor(context, connectTimeoutMs = 2000).execute(HttpRequest(HttpMethod.GET, url), cause)
        }
        // Walks the cause chain from the thrown error, then adds its suppressed exceptions, so the
        // check accepts the marker in either place.
        val chain = generateSequence(error as Throwable) { it.cause } + error.suppressed.asSequence()
        // The chain must hold a CauseException whose cause is the very instance passed to execute,
        // not just an equal one.
        assertTrue(chain.any { it is CauseException && it.cause === cause })
    }
}
