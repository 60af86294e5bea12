// Stand-in for the app's API server and the other outside servers that the app calls: a small HTTPS server on
// 127.0.0.1 (a free port, a certificate made at start) that answers from the state it keeps. The app reaches it
// only through its settings: start() points the API config's host, the shared OkHttp client (trust, mapped
// hosts) and the statistics endpoint at it. API methods are looked up by name in [methods], other paths by their first segment in [paths];
// each area adds its handlers in a file beside this one and installs them in init.
package localserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import com.vk.api.sdk.VKApiConfig
import com.vk.core.network.Network
import com.vk.stat.Stat
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import okhttp3.OkHttpClient
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONArray
import org.json.JSONObject

class LocalApiServer private constructor() : Closeable {
    /** A request as the server got it: query and form parameters together. */
    class LocalRequest(
        val method: String,
        val path: String,
        val params: Map<String, String>,
        private val headers: Map<String, List<String>>,
        val body: ByteArray
    ) {
        fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, true) }?.value?.firstOrNull()
    }

    class Reply(
        val code: Int,
        val body: String,
        val contentType: String = "application/json; charset=utf-8",
        val headers: Map<String, String> = emptyMap()
    )

    /** The API's error answer (error_code, error_msg). */
    class ApiError(val code: Int, message: String) : Exception(message)

    /** API methods by name: each returns the value of "response" or throws [ApiError]. */
    val methods = ConcurrentHashMap<String, (LocalRequest) -> Any?>()

    /** Other paths by their first segment, e.g. "token" for /token. */
    val paths = ConcurrentHashMap<String, (LocalRequest) -> Reply>()

    /** Outside host names that the shared client sends here instead. */
    val mappedHosts: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The state that handlers keep, by name (e.g. the chats created). */
    val state = ConcurrentHashMap<String, Any>()

    /** Access tokens issued, with their user ids. */
    val tokens = ConcurrentHashMap<String, Int>()

    /** Every request received, oldest first. */
    val requests = LinkedBlockingQueue<LocalRequest>()

    /**
     * This certificate is made for each server run. Unlike the real hosts' certificates, no system
     * trust store accepts it. Only clients built by client() trust it, so any other client fails
     * the TLS handshake.
     */
    private val certificate = HeldCertificate.Builder()
        .commonName("localhost")
        .addSubjectAlternativeName("127.0.0.1")
        .addSubjectAlternativeName("localhost")
        .build()
    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "local-api-server").apply { isDaemon = true } }

    /** host:port of the server. */
    val host: String

    init {
        val serverCerts = HandshakeCertificates.Builder().heldCertificate(certificate).build()
        val tls = SSLContext.getInstance("TLS")
        tls.init(arrayOf(serverCerts.keyManager), null, null)
        server.httpsConfigurator = HttpsConfigurator(tls)
        server.executor = pool
        server.createContext("/") { exchange ->
            val reply = try {
                handle(exchange)
            } catch (e: Exception) {
                Reply(500, e.toString(), "text/plain")
            }
            val bytes = reply.body.toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.set("Content-Type", reply.contentType)
            reply.headers.forEach { (name, value) -> exchange.responseHeaders.set(name, value) }
            exchange.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        host = "127.0.0.1:" + server.address.port
        installTransport()
        installStat()
        installFave()
        installMessages()
        installAuth()
        installMusic()
        installGifSearch()
    }

    /** A client that trusts this server and sends the mapped hosts' requests here. */
    fun client(): OkHttpClient {
        val trust = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build()
        return OkHttpClient.Builder()
            .sslSocketFactory(trust.sslSocketFactory(), trust.trustManager)
            .addInterceptor { chain ->
                val request = chain.request()
                if (request.url.host in mappedHosts) {
                    val url = request.url.newBuilder().host("127.0.0.1").port(server.address.port).build()
                    chain.proceed(request.newBuilder().url(url).build())
                } else {
                    chain.proceed(request)
                }
            }
            .build()
    }

    fun issueToken(userId: Int): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = userId }

    /** The user whose token the request carries. */
    fun userOf(request: LocalRequest): Int =
        request.params["access_token"]?.let { tokens[it] } ?: throw ApiError(5, "User authorization failed: invalid access_token")

    /** The next request received, waiting for it up to 5 s. */
    fun takeRequest(): LocalRequest? = requests.poll(5, TimeUnit.SECONDS)

    override fun close() {
        server.stop(0)
        pool.shutdownNow()
    }

    private fun handle(exchange: HttpExchange): Reply {
        val body = exchange.requestBody.readBytes()
        val params = LinkedHashMap(parseForm(exchange.requestURI.rawQuery))
        if (exchange.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) {
            params.putAll(parseForm(String(body, Charsets.UTF_8)))
        }
        val request = LocalRequest(exchange.requestMethod, exchange.requestURI.path, params, exchange.requestHeaders, body)
        requests.add(request)
        val startedNs = System.nanoTime()
        val segments = request.path.trim('/').split('/')
        val reply = if (segments[0] == "method" && segments.size == 2) {
            callMethod(segments[1], request)
        } else {
            paths[segments[0]]?.invoke(request) ?: Reply(404, "Not found", "text/plain")
        }
        if (request.header("X-Get-Processing-Time") == "1") {
            val seconds = (System.nanoTime() - startedNs) / 1e9
            exchange.responseHeaders.set("X-Request-Processing-Time", String.format(Locale.US, "%.3f", seconds))
        }
        return reply
    }

    private fun callMethod(name: String, request: LocalRequest): Reply {
        val answer = try {
            val handler = methods[name] ?: throw ApiError(3, "Unknown method passed")
            if (request.params["v"].isNullOrEmpty()) throw ApiError(8, "Invalid request: v (version) is required")
            JSONObject().put("response", handler(request) ?: JSONObject.NULL)
        } catch (e: ApiError) {
            val params = JSONArray().put(JSONObject().put("key", "method").put("value", name))
            request.params.filterKeys { it != "access_token" }.forEach { (k, v) -> params.put(JSONObject().put("key", k).put("value", v)) }
            JSONObject().put("error", JSONObject().put("error_code", e.code).put("error_msg", e.message).put("request_params", params))
        }
        return Reply(200, answer.toString())
    }

    private fun parseForm(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore('=')
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    companion object {
        /** Starts a server and points the app's settings at it: the API host and the shared OkHttp client. */
        @JvmStatic
        fun start(): LocalApiServer {
            val server = LocalApiServer()
            VKApiConfig.apiHost = server.host
            Network.setClient(server.client())
            Stat.endpoint = "https://${server.host}/stat"
            return server
        }
    }
}
