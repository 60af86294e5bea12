/*
 * Runs HTTP requests through a Cronet engine and exposes them as blocking calls. execute runs a
 * request through the added interceptors and then a terminal interceptor that calls
 * launchRequestAndAwaitImpl. That method takes a per-host slot, starts a Cronet UrlRequest on
 * cronetExecutor and blocks the caller on two condition locks until headers arrive, then returns a
 * response whose body stream pulls data on demand. When Cronet reports the request finished,
 * HostRequestListener frees the slot, drops the request from activeRequests and sends metrics to
 * listeners. Net logging to disk is a separate path serialized by netLogLock, and the engine and
 * default executor are created only on first use.
 */
package com.vk.httpexecutor.cronet

import android.content.Context
import android.net.Uri
import androidx.annotation.AnyThread
import androidx.annotation.GuardedBy
import androidx.annotation.WorkerThread
import com.vk.httpexecutor.api.Host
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
import com.vk.httpexecutor.api.utils.ValueHolder
import com.vk.httpexecutor.api.utils.attachCause
import java.io.File
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import org.chromium.net.CronetEngine
import org.chromium.net.ExperimentalCronetEngine
import org.chromium.net.ExperimentalUrlRequest
import org.chromium.net.RequestFinishedInfo
import org.chromium.net.UrlRequest
import org.json.JSONObject

/**
 * Defaults: a 10 MiB cache (10 × 1024 × 1024 = 10,485,760 bytes), 30 s for each of the three
 * timeouts, and a net-log folder named cronet_netlog under the app's files directory.
 */
class CronetHttpRequestExecutor(
    context: Context,
    private val cacheDirectory: File? = null,
    private val cacheSizeBytes: Long = 10 * 1024 * 1024,
    private val brotliEnabled: Boolean = false,
    private val quicEnabled: Boolean = false,
    private val quicHosts: List<Host> = emptyList(),
    private val connectTimeoutMillis: Long = 30_000,
    private val readTimeoutMillis: Long = 30_000,
    private val responseTimeoutMillis: Long = 30_000,
    private val maxParallelRequests: Int = 64,
    private val maxWaitingRequests: Int = 5,
    private val bodyCaptureEnabled: Boolean = true,
    private val responseCaptureEnabled: Boolean = true,
    private val netLogDirectory: File = File(context.filesDir.toString() + "/cronet_netlog"),
    executor: ExecutorService? = null,
) : HttpRequestExecutor {

    /**
     * The application context is kept rather than the passed one, so a passed Activity context is
     * not retained by this long-lived object.
     */
    private val appContext = context.applicationContext

    private val networkTypeDetector = NetworkTypeDetector(appContext)
    private val roamingDetector = RoamingDetector(appContext)

    private val interceptors = CopyOnWriteArrayList<HttpRequestInterceptor>()
    private val metricsListenerHelper = HttpMetricsListenerHelper(this)

    /**
     * Nothing in Cronet is built until cronetEngine or cronetExecutor is first read, which can
     * happen from startNetLog as well as from a request.
     */
    private val cronetEngineLazy = lazy { buildCronetEngine() }
    private val cronetExecutorLazy = lazy { executor ?: createExecutor() }

    /**
     * True only when no executor was supplied, so shutdownWhenIdle stops just the pool this class
     * created and leaves a caller's executor running.
     */
    private val ownsExecutor = executor == null

    /**
     * acquire(host) is called before each request is built and release(host) only from
     * HostRequestListener, so a slot stays taken until Cronet reports the request finished,
     * including after a cancel.
     */
    private val requestSemaphore = RequestSemaphore(
        max = maxParallelRequests,
        maxPerHost = maxWaitingRequests
    )

    /**
     * Requests started but not yet reported finished; shutdownWhenIdle cancels these once closed
     * is set, and shuts down only when the list is empty.
     */
    @GuardedBy("this")
    private val activeRequests = ArrayList<UrlRequest>()

    @GuardedBy("this")
    private var closed: Boolean = false
    private val cronetEngine: ExperimentalCronetEngine by cronetEngineLazy
    private val cronetExecutor: ExecutorService by cronetExecutorLazy

    /**
     * A monitor separate from this, so net-log calls never contend with request registration.
     */
    private val netLogLock = Object()

    @GuardedBy("netlogLock")
    private var netLogActive = false

    override fun name() = CRONET_EXECUTOR_NAME

    @WorkerThread
    override fun clearNetLog() {
        // The monitor is reentrant, so the nested stopNetLog and startNetLog calls take the same
        // lock again on this thread; deleting the folder while logging is stopped and restarting
        // only if it was running leaves the on/off state unchanged.
        synchronized(netLogLock) {
            val wasActive = netLogActive
            stopNetLog()
            netLogDirectory.deleteRecursively()
            if (wasActive) {
                startNetLog()
            }
        }
    }

    @AnyThread
    override fun getNetLogDirectory() = netLogDirectory

    @AnyThread
    override fun isNetLogActive() = synchronized(netLogLock) { netLogActive }

    @WorkerThread
    override fun startNetLog(): File {
        synchronized(netLogLock) {
            if (!netLogActive) {
                val now = System.currentTimeMillis()
                // Digits are not pattern letters, so the millisecond remainder goes into the
                // pattern as literal text without padding: 7 ms past the second gives a name
                // ending in ".7", 250 ms one ending in ".250".
                val formatPattern = "yyyy.MM.dd-HH.mm.ss.${now % 1000L}"
                val dateFormatted = SimpleDateFormat(formatPattern, Locale.getDefault()).format(Date(now))
                val currentLogDir = File("${netLogDirectory.absolutePath}/$dateFormatted")
                currentLogDir.mkdirs()
                // Each start writes into a new timestamped subfolder with no size cap, which is
                // why the parent folder holding all sessions is returned.
                cronetEngine.startNetLogToDisk(
                    /* dirPath = */ currentLogDir.absolutePath,
                    /* logAll = */ true,
                    /* maxSize = */ Int.MAX_VALUE
                )
                netLogActive = true
            }
        }

        return netLogDirectory
    }

    @WorkerThread
    override fun stopNetLog(): File? {
        return synchronized(netLogLock) {
            // Returns null when no logging was running; otherwise returns the parent net-log
            // folder after Cronet stops writing.
            if (netLogActive) {
                cronetEngine.stopNetLog()
                netLogActive = false
                netLogDirectory
            } else null
        }
    }

    @WorkerThread
    override fun execute(request: HttpRequest, cause: CauseException): HttpResponse {
        // A fresh list per call: interceptors added concurrently after this snapshot affect only
        // later requests, and the CauseInterceptor is placed last.
        val currentInterceptors = ArrayList<HttpRequestInterceptor>()
        currentInterceptors.addAll(interceptors)
        currentInterceptors.add(CauseInterceptor(cause))

        return InterceptorsChainFactory.create(
            executor = this,
            sourceRequest = request,
            interceptors = currentInterceptors
        ).proceed(request)
    }

    @WorkerThread
    private fun launchRequestAndAwaitImpl(
        request: HttpRequest,
    ): HttpResponse {
        // Fails with IllegalArgumentException for URLs without a host, before any slot is
        // acquired.
        val host = Uri.parse(request.url).host
        requireNotNull(host) { "Illegal request url: ${request.url}" }

        requestSemaphore.acquire(host)

        // Shared with HostRequestListener. The UrlRequest is filled right after build and the
        // response only on success, so the listener can unregister the request and skip metrics
        // when no response was made.
        val responseHolder = ValueHolder<HttpResponse?>(null)
        val urlRequestHolder = ValueHolder<ExperimentalUrlRequest?>(null)

        val requestFinishedListener = HostRequestListener(
            responseHolder = responseHolder,
            host = host,
            request = request,
            urlRequestHolder = urlRequestHolder,
            executor = cronetExecutor
        )

        // Both gates are released together by onFinished. The upload observer's callback marks the
        // connect gate done and calls open on the write gate.
        val connectCompleteLock = ConditionLock(completed = false)
        val writeCompleteLock = ConditionLock(completed = false)
        val requestCallback = RequestCallback(
            request = request,
            followRedirects = bodyCaptureEnabled,
            allowSslRedirects = responseCaptureEnabled,
            onFinished = {
                connectCompleteLock.set(isConditionCompleted = true)
                writeCompleteLock.set(isConditionCompleted = true)
            }
        )
        val uploadDataProvider = request.createUploadDataProvider()?.let { it ->
            UploadDataProviderReadObserver(it) {
                connectCompleteLock.set(isConditionCompleted = true)
                writeCompleteLock.open()
            }
        }

        val builder = cronetEngine.newUrlRequestBuilder(
            /* url = */ request.url,
            /* callback = */ requestCallback,
            /* executor = */ cronetExecutor
        )

        // The request bypasses Cronet's HTTP cache, even though buildCronetEngine configures one.
        builder.disableCache()
        builder.setHttpMethod(request.method.methodName)
        builder.addHeaders(request.headers)

        // Content-Type and Content-Length are set only when there is both a body and an upload
        // provider for it.
        val body = request.body
        if (body != null && uploadDataProvider != null) {
            builder.addHeader("Content-Type", body.contentType)
            builder.addHeader("Content-Length", "${body.length}")
            builder.setUploadDataProvider(uploadDataProvider, cronetExecutor)
        }

        builder.setRequestFinishedListener(requestFinishedListener)

        val urlRequest = builder.build()
        try {
            urlRequestHolder.set(urlRequest)
            registerRequest(urlRequest)
            urlRequest.start()

            // Each wait has its own budget, so with the defaults the caller may block up to 30 s
            // on the connect gate and another 30 s on the response gate before headers are
            // available.
            if (!connectCompleteLock.awaitValue(expectedValue = true, awaitIntervalMillis = connectTimeoutMillis)) {
                throw SocketTimeoutException("Unable to establish connection to server in ${connectTimeoutMillis}ms")
            }

            if (!writeCompleteLock.awaitValue(expectedValue = true, awaitIntervalMillis = responseTimeoutMillis)) {
                throw SocketTimeoutException("Unable to receive server's response in ${responseTimeoutMillis}ms")
            }

            val urlResponseInfo = requestCallback.getResponseInfo()

            val protocol = urlResponseInfo.negotiatedProtocol
            // Each buffer load calls readBody with readTimeoutMillis. A read error or closing the
            // stream cancels the UrlRequest, so Cronet ends it and the finished listener frees its
            // slot.
            val responseInputStream = BodyInputStream(
                onBodyBufferLoadNeeded = {
                    requestCallback.readBody(
                        urlRequest,
                        readTimeoutMillis,
                    )
                },
                onExceptionCaught = { error ->
                    urlRequest.cancel()
                    throw error
                },
                onStreamClosed = { urlRequest.cancel() }
            )
            val httpResponse = HttpResponse(
                executor = name(),
                protocol = protocol.toHttpProtocol(),
                originalProtocol = protocol,
                url = urlResponseInfo.url,
                code = urlResponseInfo.httpStatusCode,
                message = urlResponseInfo.httpStatusText,
                headers = urlResponseInfo.allHeaders,
                stream = responseInputStream
            )
            // Set only after the response is fully built, so metrics are reported only for
            // requests that reached this point.
            responseHolder.set(httpResponse)
            return httpResponse
        } catch (t: Throwable) {
            // Any failure after start, timeouts included, cancels the UrlRequest so it stops
            // running in Cronet and its host slot is released through the finished listener.
            urlRequest.cancel()
            throw t
        }
    }

    private fun executeRequest(request: HttpRequest, cause: CauseException): HttpResponse {
        try {
            return launchRequestAndAwaitImpl(request)
        } catch (throwable: Throwable) {
            // Interruption becomes an InterruptedIOException so callers get an IOException type.
            // The interrupt flag is set again because catching InterruptedException clears it.
            val causeThrowable = if (throwable is InterruptedException) {
                Thread.currentThread().interrupt()
                InterruptedIOException("Executing thread is interrupted")
            } else throwable

            // The caller's cause is wrapped in a new CauseException and attached, and the same
            // throwable object is rethrown.
            causeThrowable.attachCause(CauseException(cause))
            throw causeThrowable
        }
    }

    private fun buildCronetEngine(): ExperimentalCronetEngine {
        val builder = ExperimentalCronetEngine.Builder(appContext)

        // Without a directory the cache lives in memory with cacheSizeBytes. With one, the folder
        // becomes Cronet's storage path and the cache uses the disk mode that stores no HTTP
        // response data.
        if (cacheDirectory == null) {
            builder.enableHttpCache(CronetEngine.Builder.HTTP_CACHE_IN_MEMORY, cacheSizeBytes)
        } else {
            cacheDirectory.mkdirs()
            builder.setStoragePath(cacheDirectory.absolutePath)
            builder.enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISK_NO_HTTP, cacheSizeBytes)
        }
        builder.enableBrotli(brotliEnabled)

        builder.enableHttp2(true)

        if (quicEnabled) {
            builder.enableQuic(true)
            // Each hint uses the host's port as both the origin port and the alternate port.
            quicHosts.forEach { host ->
                builder.addQuicHint(host.host, host.port, host.port)
            }
        } else {
            builder.enableQuic(false)
        }

        // These options are passed even when QUIC is off, and IPv6 is disabled both in general and
        // on Wi-Fi.
        val options = JSONObject().apply {
            val quicOptions = JSONObject().apply {
                put("max_server_configs_stored_in_properties", 100)
                put("idle_connection_timeout_seconds", 30)

                put("close_sessions_on_ip_change", false)
                put("goaway_sessions_on_ip_change", false)

                put("migrate_sessions_on_network_change_v2", true)
                put("migrate_sessions_early_v2", true)
                put("migrate_idle_sessions", true)
                put("retry_on_alternate_network_before_handshake", true)
            }
            put("QUIC", quicOptions)
            put("disable_ipv6", true)
            put("disable_ipv6_on_wifi", true)
        }
        builder.setExperimentalOptions(options.toString())

        return builder.build()
    }

    /**
     * Called before start, so the request is listed before any finish callback can remove it.
     */
    private fun registerRequest(request: UrlRequest) {
        synchronized(this) {
            activeRequests.add(request)
        }
    }

    private fun unregisterRequest(request: UrlRequest) {
        synchronized(this) {
            activeRequests.remove(request)
        }
        // Runs after the lock above is released, and takes the monitor again to check whether a
        // closed executor can now shut down.
        shutdownWhenIdle()
    }

    private fun shutdownWhenIdle() {
        synchronized(this) {
            if (closed) {
                // Cancelling does not remove entries here. Each cancelled request is removed by
                // its own finished callback through unregisterRequest, and the call that empties
                // the list shuts down the engine.
                if (activeRequests.isEmpty()) {
                    cronetEngine.shutdown()
                    if (ownsExecutor) {
                        cronetExecutor.shutdownNow()
                    }
                } else {
                    activeRequests.forEach { it.cancel() }
                }
            }
        }
    }

    @AnyThread
    fun addMetricsListener(listener: HttpMetricsListener) {
        metricsListenerHelper.addListener(listener)
    }

    @AnyThread
    fun addInterceptor(interceptor: HttpRequestInterceptor) {
        interceptors.add(interceptor)
    }

    /** When a request ends: frees its place under the host's limit, forgets it, and reports its metrics. */
    private inner class HostRequestListener(
        private val responseHolder: ValueHolder<HttpResponse?>,
        private val host: String,
        private val request: HttpRequest,
        private val urlRequestHolder: ValueHolder<ExperimentalUrlRequest?>,
        executor: Executor
    ) : RequestFinishedInfo.Listener(executor) {
        /**
         * Runs on cronetExecutor. The slot is freed before anything else, so a failure in the
         * metrics code cannot keep a host slot taken.
         */
        override fun onRequestFinished(requestInfo: RequestFinishedInfo) {
            requestSemaphore.release(host)
            urlRequestHolder.get()?.let { unregisterRequest(it) }
            val response = responseHolder.get() ?: return
            // Missing timings or byte counts are reported as 0.
            val metrics = HttpMetrics(
                networkType = networkTypeDetector.detect(),
                isRoaming = roamingDetector.isRoaming(),
                totalTimeMs = requestInfo.metrics.totalTimeMs ?: 0L,
                receivedBytes = requestInfo.metrics.receivedByteCount ?: 0L
            )
            metricsListenerHelper.notifyListeners(request, response, metrics)
        }
    }

    private inner class CauseInterceptor(private val cause: CauseException) : HttpRequestInterceptor {
        override fun intercept(executor: HttpRequestExecutor, chain: HttpRequestInterceptor.Chain): HttpResponse {
            // Does not call chain.proceed: the chain's request is sent directly, so this
            // interceptor ends the chain.
            return executeRequest(chain.request, cause)
        }

        override fun toString(): String {
            return "CronetRequestExecutorInterceptor"
        }
    }

    companion object {
        private const val CRONET_EXECUTOR_NAME = "cronet"

        fun createExecutor(): ExecutorService {
            // A cached pool creates threads as needed with no upper bound and reuses idle ones.
            // The counter starts at 1, so threads are named Cronet-Requests-Executor-1, -2 and so
            // on.
            return Executors.newCachedThreadPool(NamedThreadFactory(counter = AtomicInteger(1)))
        }

        private class NamedThreadFactory(private val counter: AtomicInteger) : ThreadFactory {
            override fun newThread(runnable: Runnable): Thread {
                val threadName = String.format("Cronet-Requests-Executor-${counter.getAndIncrement()}")
                return Thread(runnable, threadName)
            }
        }
    }
}
