/*
 * Executes HttpRequest objects through OkHttp on the calling thread, after passing them through
 * the registered interceptors. Each execute snapshots the interceptor list and appends a terminal
 * interceptor that builds an OkHttp Request, registers the call with the lazily built
 * MetricsCollector and blocks on call.execute. The OkHttpClient, its dispatcher executor and the
 * metrics collector are all created on first use. One OkHttpListeners instance is shared by the
 * client's event listener, the metrics collector and the auto-cancel interceptor. Failures are
 * rethrown with the caller's CauseException appended, and the net-log methods do nothing.
 */
package com.vk.httpexecutor.okhttp

import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.vk.httpexecutor.api.HttpMetrics
import com.vk.httpexecutor.api.HttpMetricsListener
import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.HttpRequestExecutor
import com.vk.httpexecutor.api.HttpRequestInterceptor
import com.vk.httpexecutor.api.HttpResponse
import com.vk.httpexecutor.api.exceptions.CauseException
import com.vk.httpexecutor.api.utils.HttpMetricsListenerHelper
import com.vk.httpexecutor.api.utils.InterceptorsChainFactory
import com.vk.httpexecutor.api.utils.NetworkTypeDetector
import com.vk.httpexecutor.api.utils.RoamingDetector
import com.vk.httpexecutor.api.utils.ThrowableUtils
import com.vk.httpexecutor.api.utils.ValueHolder
import com.vk.httpexecutor.okhttp.interceptors.AutoCancelOnTimeoutInterceptorFix
import com.vk.httpexecutor.okhttp.interceptors.HandshakeNPEInterceptorFix
import com.vk.httpexecutor.okhttp.interceptors.SocketTimeoutInterceptorFix
import com.vk.httpexecutor.okhttp.interceptors.UnexpectedTlsInterceptorFix
import java.io.File
import java.io.InterruptedIOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import com.vk.core.network.Network
import okhttp3.internal.threadFactory

/**
 * Timeouts are in milliseconds, and like the other settings they are read only when the client is
 * built on the first request.
 */
public class OkHttpRequestExecutor(
    context: Context,
    // Request will fail by timeout if not connected in this amount of millis
    private val connectTimeoutMs: Long = 30000,
    // Request will fail by timeout if response is read slower than this
    private val readTimeoutMs: Long = 30000,
    // Request will fail by timeout if body is write slower than this
    private val writeTimeoutMs: Long = 30000,
    private val maxRequests: Int = 64,
    private val maxRequestsPerHost: Int = 5,
    private val retryOnConnectionFailure: Boolean = true,
    private val followRedirects: Boolean = true,
    // Adds the Stetho interceptor if it can be loaded
    private val stethoEnabled: Boolean = false,
    // Custom dispatcher executor; a default one is created when null
    executor: ExecutorService? = null
) : HttpRequestExecutor {

    companion object DispatcherExecutorFactory {

        fun createExecutor(): ExecutorService {
            // With no core threads, an unbounded maximum and a SynchronousQueue, each task is
            // handed straight to an idle thread or a new one, and idle threads end after 60
            // seconds; the threads are non-daemon.
            return ThreadPoolExecutor(
                0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, SynchronousQueue(), threadFactory("OkHttp Dispatcher", false)
            )
        }
    }

    private val appContext = context.applicationContext

    override fun name(): String = "okhttp"

    /**
     * Copy-on-write lets addInterceptor run on any thread while execute copies the current list
     * without locking.
     */
    private val interceptors = CopyOnWriteArrayList<HttpRequestInterceptor>()

    private val metricsListenerHelper = HttpMetricsListenerHelper(this)

    /**
     * Built on first use in executeRequest, which also forces okHttpExecutor to be created.
     */
    private val okHttpClient: OkHttpClient by lazy {
        createOkHttpClient()
    }

    private val okHttpExecutor: ExecutorService by lazy {
        executor ?: createExecutor()
    }

    private val listeners = OkHttpListeners()

    /**
     * Creating the collector registers its event listener on the shared listeners, which the
     * client also uses.
     */
    private val metricsCollector: MetricsCollector by lazy {
        createMetricsCollector()
    }

    @WorkerThread
    override fun execute(request: HttpRequest, cause: CauseException): HttpResponse {
        // Snapshot the user interceptors and append the terminal one that performs the network
        // call, so interceptors added later don't affect a request already in flight.
        val list = interceptors.toMutableList().apply {
            add(object : HttpRequestInterceptor {

                override fun intercept(executor: HttpRequestExecutor, chain: HttpRequestInterceptor.Chain): HttpResponse {
                    return executeWrappingErrors(chain.request(), cause)
                }

                override fun toString(): String {
                    return "OkHttpRequestExecutorInterceptor"
                }
            })
        }
        return InterceptorsChainFactory.create(this, request, list).proceed(request)
    }

    @AnyThread
    public fun addMetricsListener(listener: HttpMetricsListener) {
        metricsListenerHelper.addListener(listener)
    }

    @AnyThread
    public fun addInterceptor(interceptor: HttpRequestInterceptor) {
        interceptors.add(interceptor)
    }

    private fun createOkHttpClient(): OkHttpClient {
        // Keeps at most 5 idle connections, each for up to 3 minutes; the same pool is given to
        // SocketTimeoutInterceptorFix.
        val connectionPool = ConnectionPool(5, 3L, TimeUnit.MINUTES)
        val dispatcher = Dispatcher(okHttpExecutor).apply {
            maxRequests = this@OkHttpRequestExecutor.maxRequests
            maxRequestsPerHost = this@OkHttpRequestExecutor.maxRequestsPerHost
        }
        // Stetho is loaded by reflection; nothing is added when it can't be instantiated
        fun addStethoInterceptor(builder: OkHttpClient.Builder) {
            val interceptor: Interceptor? = try {
                // A class that is found but is not an Interceptor is forced into the catch by the
                // throw, so both that case and a missing class yield null.
                Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor").newInstance() as? Interceptor ?: throw Exception()
            } catch (ignored: Exception) {
                null
            }
            if (interceptor != null) {
                builder.addNetworkInterceptor(interceptor)
            }
        }
        // Starts from the shared Network.client() configuration, then overrides timeouts, pool,
        // dispatcher, redirects and listeners on the new builder.
        return Network.client().newBuilder().apply {
            connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
            readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
            writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
            connectionPool(connectionPool)
            dispatcher(dispatcher)
            retryOnConnectionFailure(retryOnConnectionFailure)
            followRedirects(followRedirects)
            eventListener(listeners)
            // Application interceptors run once per call, while the network interceptors below run
            // for each network request, including redirects and retries.
            addInterceptor(UnexpectedTlsInterceptorFix)
            addInterceptor(HandshakeNPEInterceptorFix)
            addNetworkInterceptor(SocketTimeoutInterceptorFix(connectionPool))
            addNetworkInterceptor(AutoCancelOnTimeoutInterceptorFix(listeners))
            if (stethoEnabled) {
                addStethoInterceptor(this)
            }
        }.build()
    }

    private fun createMetricsCollector(): MetricsCollector {
        val networkTypeDetector = NetworkTypeDetector(appContext)
        val roamingDetector = RoamingDetector(appContext)
        val metricsCollector = MetricsCollector(networkTypeDetector, roamingDetector)
        listeners.addListener(metricsCollector.eventListener())
        return metricsCollector
    }

    /**
     * No net log is kept by this executor, so these methods return null or false, or do nothing.
     */
    @AnyThread
    override fun getNetLogDirectory(): File? = null

    @AnyThread
    override fun isNetLogActive(): Boolean = false

    @WorkerThread
    override fun startNetLog(): File? = null

    @WorkerThread
    override fun clearNetLog() {
    }

    @WorkerThread
    override fun stopNetLog(): File? = null

    private fun executeWrappingErrors(request: HttpRequest, cause: CauseException): HttpResponse {
        return try {
            executeRequest(request)
        } catch (th: Throwable) {
            // Restore the interrupt flag and report the interruption as an InterruptedIOException;
            // any other throwable is rethrown as is.
            val wrappedTh = if (th is InterruptedException) {
                Thread.currentThread().interrupt()
                InterruptedIOException("Executing thread is interrupted")
            } else {
                th
            }
            // Appends a new CauseException wrapping the caller's cause onto the thrown error via
            // ThrowableUtils.
            ThrowableUtils.appendCause(wrappedTh, CauseException(cause))
            throw wrappedTh
        }
    }

    @WorkerThread
    private fun executeRequest(request: HttpRequest): HttpResponse {
        val requestBuilder = Request.Builder()
        requestBuilder.url(request.url)
        requestBuilder.applyHeaders(request.headers)
        requestBuilder.applyMethodAndBody(request)
        // FORCE_NETWORK makes OkHttp skip any response cache for this request.
        requestBuilder.cacheControl(CacheControl.FORCE_NETWORK)
        val call = okHttpClient.newCall(requestBuilder.build())

        // Metrics are reported only after the response is stored here; if the metrics callback
        // runs before that, or the call throws, listeners get nothing for this call.
        val responseHolder = ValueHolder<HttpResponse?>(null)

        val metricsListener: (HttpMetrics) -> Unit = {
            val resp = responseHolder.get()
            if (resp != null) {
                metricsListenerHelper.notifyListeners(request, resp, it)
            }
        }
        metricsCollector.trackCall(call, metricsListener)

        // Blocks the calling worker thread until headers are received; the body stream is passed
        // on unread for the caller to consume.
        val okHttpResponse = call.execute()
        val response = HttpResponse(
            executor = name(),
            protocol = okHttpResponse.protocol.toHttpProtocol(),
            originalProtocol = okHttpResponse.protocol.toString(),
            url = request.url,
            code = okHttpResponse.code,
            message = okHttpResponse.message,
            headers = okHttpResponse.headers.toMultimap(),
            stream = okHttpResponse.body!!.byteStream()
        )

        responseHolder.set(response)
        return response
    }
}
