// Stand-in for a Cronet request (see OkHttpCronetProvider): one OkHttp call per hop, the body read on demand into
// the caller's buffers, and the request-finished report and Cronet's terminal callback, each once.
package cronetokhttp

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.util.AbstractMap
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Call
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.chromium.net.CallbackException
import org.chromium.net.CronetException
import org.chromium.net.ExperimentalUrlRequest
import org.chromium.net.NetworkException
import org.chromium.net.RequestFinishedInfo
import org.chromium.net.UploadDataProvider
import org.chromium.net.UploadDataSink
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

internal class OkHttpUrlRequest(
    private val engine: OkHttpCronetEngine,
    @Volatile private var url: String,
    private val callback: UrlRequest.Callback,
    private val executor: Executor,
    private val method: String?,
    private val headers: Headers,
    private val upload: UploadDataProvider?,
    private val uploadExecutor: Executor?,
    private val finishedListener: RequestFinishedInfo.Listener?
) : ExperimentalUrlRequest() {
    private val urlChain = ArrayList<String>()
    private val done = AtomicBoolean(false)
    private val start = Date()
    @Volatile private var call: Call? = null
    @Volatile private var response: Response? = null
    @Volatile private var info: ResponseInfo? = null
    @Volatile private var receivedBytes = 0L
    private var uploadBytes: ByteArray? = null

    override fun start() = runStep {
        uploadBytes = upload?.let { readUpload(it) }
        send()
    }

    override fun followRedirect() = runStep { send() }

    /**
     * There is no state check: a read before onResponseStarted fails inside the step, through
     * response!! or a closed redirect body, and ends the request with onFailed, whereas Cronet
     * throws IllegalStateException to the caller.
     */
    override fun read(buffer: ByteBuffer) = runStep {
        val count = response!!.body!!.source().read(buffer)
        if (count < 0) {
            if (done.compareAndSet(false, true)) {
                response?.close()
                finish(RequestFinishedInfo.SUCCEEDED, null)
                callback.onSucceeded(this, info)
            }
        } else {
            receivedBytes += count
            callbackCall { callback.onReadCompleted(this, info, buffer) }
        }
    }

    override fun cancel() {
        if (!done.compareAndSet(false, true)) return
        call?.cancel()
        executor.execute {
            response?.close()
            finish(RequestFinishedInfo.CANCELED, null)
            callback.onCanceled(this, info)
        }
    }

    override fun isDone() = done.get()

    /**
     * Reports only INVALID once done and IDLE otherwise, while Cronet reports the stage a live
     * request is in, such as waiting for the response or reading it.
     */
    override fun getStatus(listener: UrlRequest.StatusListener) =
        listener.onStatus(if (isDone) UrlRequest.Status.INVALID else UrlRequest.Status.IDLE)

    /** Runs a step on the caller's executor; a failure of the step ends the request with onFailed. */
    private fun runStep(step: () -> Unit) = executor.execute {
        try {
            step()
        } catch (e: Exception) {
            val error = e as? CronetException ?: NetworkError(e)
            if (done.compareAndSet(false, true)) {
                response?.close()
                finish(RequestFinishedInfo.FAILED, error)
                callback.onFailed(this, info, error)
            }
        }
    }

    private fun callbackCall(block: () -> Unit) = try {
        block()
    } catch (e: Exception) {
        throw CallbackError(e)
    }

    private fun send() {
        val body = uploadBytes?.toRequestBody(headers["Content-Type"]?.toMediaTypeOrNull())
        val request = Request.Builder().url(url).headers(headers).method(method ?: if (body != null) "POST" else "GET", body).build()
        urlChain.add(url)
        val newCall = engine.client.newCall(request)
        call = newCall
        if (done.get()) newCall.cancel()
        val resp = newCall.execute()
        response = resp
        val responseInfo = ResponseInfo(urlChain.toList(), resp)
        info = responseInfo
        val location = resp.header("Location")
        if (resp.isRedirect && location != null) {
            resp.close()
            url = resp.request.url.resolve(location)?.toString() ?: location
            callbackCall { callback.onRedirectReceived(this, responseInfo, url) }
        } else {
            callbackCall { callback.onResponseStarted(this, responseInfo) }
        }
    }

    /** Reads the whole upload from its provider, on the provider's executor, as Cronet would before sending it. */
    private fun readUpload(provider: UploadDataProvider): ByteArray {
        val out = ByteArrayOutputStream()
        val buffer = ByteBuffer.allocateDirect(8192)
        val length = provider.length
        while (length < 0 || out.size() < length) {
            buffer.clear()
            val sink = Sink()
            (uploadExecutor ?: executor).execute {
                try {
                    provider.read(sink, buffer)
                } catch (e: Exception) {
                    sink.onReadError(e)
                }
            }
            sink.latch.await()
            sink.error?.let { throw CallbackError(it) }
            buffer.flip()
            val chunk = ByteArray(buffer.remaining())
            buffer.get(chunk)
            out.write(chunk)
            if (sink.finalChunk) break
        }
        return out.toByteArray()
    }

    private fun finish(reason: Int, error: CronetException?) {
        val end = Date()
        engine.log(url, info?.httpStatusCode ?: 0, reason, end.time - start.time)
        val listener = finishedListener ?: return
        val finished = FinishedInfo(url, Metrics(start, end, uploadBytes?.size?.toLong() ?: 0L, receivedBytes), reason, info, error)
        listener.executor.execute { listener.onRequestFinished(finished) }
    }

    private class Sink : UploadDataSink() {
        val latch = CountDownLatch(1)
        @Volatile var finalChunk = false
        @Volatile var error: Exception? = null

        override fun onReadSucceeded(finalChunk: Boolean) {
            this.finalChunk = finalChunk
            latch.countDown()
        }

        override fun onReadError(exception: Exception) {
            error = exception
            latch.countDown()
        }

        override fun onRewindSucceeded() = latch.countDown()

        override fun onRewindError(exception: Exception) = onReadError(exception)
    }

    private inner class ResponseInfo(private val chain: List<String>, private val response: Response) : UrlResponseInfo() {
        override fun getUrl() = chain.last()
        override fun getUrlChain() = chain
        override fun getHttpStatusCode() = response.code
        override fun getHttpStatusText() = response.message
        override fun getAllHeadersAsList(): List<Map.Entry<String, String>> = response.headers.map { AbstractMap.SimpleEntry(it.first, it.second) }
        override fun getAllHeaders(): Map<String, List<String>> = response.headers.groupBy({ it.first }, { it.second })
        /**
         * Responses never come from a cache here, since the engine's client is built with none.
         */
        override fun wasCached() = false
        override fun getNegotiatedProtocol() = response.protocol.toString()
        override fun getProxyServer() = ""
        override fun getReceivedByteCount() = receivedBytes
    }

    private class FinishedInfo(
        private val url: String,
        private val metrics: Metrics,
        private val reason: Int,
        private val info: UrlResponseInfo?,
        private val error: CronetException?
    ) : RequestFinishedInfo() {
        override fun getUrl() = url
        override fun getAnnotations(): Collection<Any> = emptyList()
        override fun getMetrics() = metrics
        override fun getFinishedReason() = reason
        override fun getResponseInfo() = info
        override fun getException() = error
    }

    private class Metrics(private val start: Date, private val end: Date, private val sent: Long, private val received: Long) : RequestFinishedInfo.Metrics() {
        override fun getRequestStart() = start
        /**
         * Only the request start and end are kept; every phase time from DNS to response start is
         * null and socket reuse is always false, where Cronet fills these from the connection.
         */
        override fun getDnsStart(): Date? = null
        override fun getDnsEnd(): Date? = null
        override fun getConnectStart(): Date? = null
        override fun getConnectEnd(): Date? = null
        override fun getSslStart(): Date? = null
        override fun getSslEnd(): Date? = null
        override fun getSendingStart(): Date? = null
        override fun getSendingEnd(): Date? = null
        override fun getPushStart(): Date? = null
        override fun getPushEnd(): Date? = null
        override fun getResponseStart(): Date? = null
        override fun getRequestEnd() = end
        override fun getSocketReused() = false
        override fun getTtfbMs(): Long? = null
        override fun getTotalTimeMs(): Long = end.time - start.time
        override fun getSentByteCount(): Long = sent
        override fun getReceivedByteCount(): Long = received
    }

    private class CallbackError(cause: Exception) : CallbackException("Exception in a callback: $cause", cause)

    private class NetworkError(cause: Exception) : NetworkException(cause.toString(), cause) {
        override fun getErrorCode() = when (cause) {
            is UnknownHostException -> ERROR_HOSTNAME_NOT_RESOLVED
            is SocketTimeoutException -> ERROR_TIMED_OUT
            is ConnectException -> ERROR_CONNECTION_REFUSED
            is IOException -> ERROR_CONNECTION_CLOSED
            else -> ERROR_OTHER
        }

        override fun getCronetInternalErrorCode() = 0

        /**
         * No error counts as immediately retryable and the internal code is always 0, while Cronet
         * sets both per error.
         */
        override fun immediatelyRetryable() = false
    }
}
