// Stand-in for the Cronet engine (see OkHttpCronetProvider): requests run over the app's shared OkHttp client
// (redirects handed to the callback), with Cronet's callbacks on the caller's executor; the net log is one JSON
// line per finished request.
package cronetokhttp

import com.vk.core.network.Network
import java.io.File
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandlerFactory
import java.util.concurrent.Executor
import org.chromium.net.BidirectionalStream
import org.chromium.net.ExperimentalBidirectionalStream
import org.chromium.net.ExperimentalCronetEngine
import org.chromium.net.ExperimentalUrlRequest
import org.chromium.net.RequestFinishedInfo
import org.chromium.net.UploadDataProvider
import org.chromium.net.UrlRequest
import okhttp3.Headers
import okhttp3.OkHttpClient
import org.json.JSONObject

class OkHttpCronetEngine : ExperimentalCronetEngine() {
    internal val client: OkHttpClient = Network.client().newBuilder().followRedirects(false).followSslRedirects(false).cache(null).build()

    @Volatile
    private var netLog: File? = null

    override fun newUrlRequestBuilder(url: String, callback: UrlRequest.Callback, executor: Executor): ExperimentalUrlRequest.Builder =
        RequestBuilder(url, callback, executor)

    /**
     * maxSize and logAll are ignored, so the file grows by one line per request with no size cap,
     * unlike Cronet.
     */
    override fun startNetLogToDisk(dirPath: String, logAll: Boolean, maxSize: Int) = startNetLogToFile(File(dirPath, "netlog.json").path, logAll)

    override fun startNetLogToFile(fileName: String, logAll: Boolean) {
        netLog = File(fileName).apply { parentFile?.mkdirs(); writeText("") }
    }

    override fun stopNetLog() {
        netLog = null
    }

    internal fun log(url: String, code: Int, reason: Int, totalMs: Long) {
        netLog?.appendText(JSONObject().put("url", url).put("code", code).put("finished", reason).put("ms", totalMs).toString() + "\n")
    }

    /**
     * The client is built with newBuilder from the app's client, so it shares that client's
     * dispatcher and connection pool, and this stops them both. It does not check for requests
     * still in flight, whereas Cronet throws if any are running.
     */
    override fun shutdown() {
        client.dispatcher.executorService.shutdown()
        client.connectionPool.evictAll()
    }

    override fun getVersionString() = "OkHttp stand-in"

    override fun getGlobalMetricsDeltas() = ByteArray(0)

    override fun openConnection(url: URL): URLConnection = throw UnsupportedOperationException()

    override fun createURLStreamHandlerFactory(): URLStreamHandlerFactory = throw UnsupportedOperationException()

    override fun newBidirectionalStreamBuilder(url: String, callback: BidirectionalStream.Callback, executor: Executor): ExperimentalBidirectionalStream.Builder =
        throw UnsupportedOperationException()

    private inner class RequestBuilder(
        private val url: String,
        private val callback: UrlRequest.Callback,
        private val executor: Executor
    ) : ExperimentalUrlRequest.Builder() {
        private var method: String? = null
        private val headers = Headers.Builder()
        private var upload: UploadDataProvider? = null
        private var uploadExecutor: Executor? = null
        private var finishedListener: RequestFinishedInfo.Listener? = null

        override fun setHttpMethod(method: String) = apply { this.method = method }
        override fun addHeader(header: String, value: String) = apply { headers.add(header, value) }
        // The cache, priority and direct-executor options are accepted and ignored; Cronet applies
        // them.
        override fun disableCache() = this
        override fun setPriority(priority: Int) = this
        override fun allowDirectExecutor() = this
        override fun setUploadDataProvider(provider: UploadDataProvider, executor: Executor) = apply {
            upload = provider
            uploadExecutor = executor
        }
        override fun setRequestFinishedListener(listener: RequestFinishedInfo.Listener) = apply { finishedListener = listener }

        override fun build(): ExperimentalUrlRequest =
            OkHttpUrlRequest(this@OkHttpCronetEngine, url, callback, executor, method, headers.build(), upload, uploadExecutor, finishedListener)
    }
}
