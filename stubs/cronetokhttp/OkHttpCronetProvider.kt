// Stand-in for the Cronet engine: its real engine is native and cannot load on the JVM. This provider is found
// the way the Cronet API finds providers (the app's string resource CronetProviderClassName names it) and builds
// an engine that carries the requests over the app's shared OkHttp client.
package cronetokhttp

import android.content.Context
import org.chromium.net.ApiVersion
import org.chromium.net.CronetEngine
import org.chromium.net.CronetProvider
import org.chromium.net.ExperimentalCronetEngine
import org.chromium.net.ICronetEngineBuilder

class OkHttpCronetProvider(context: Context) : CronetProvider(context) {
    override fun createBuilder(): CronetEngine.Builder = ExperimentalCronetEngine.Builder(EngineBuilder())

    override fun getName() = "OkHttp"

    override fun getVersion(): String = ApiVersion.getCronetVersion()

    override fun isEnabled() = true

    /** The engine's options (cache, QUIC, HTTP/2, ...) are OkHttp's own here: they are taken and left as they are. */
    private class EngineBuilder : ICronetEngineBuilder() {
        override fun addPublicKeyPins(hostName: String?, pinsSha256: MutableSet<ByteArray>?, includeSubdomains: Boolean, expirationDate: java.util.Date?) = this
        override fun addQuicHint(host: String?, port: Int, alternatePort: Int) = this
        override fun enableHttp2(value: Boolean) = this
        override fun enableHttpCache(cacheMode: Int, maxSize: Long) = this
        override fun enablePublicKeyPinningBypassForLocalTrustAnchors(value: Boolean) = this
        override fun enableQuic(value: Boolean) = this
        override fun enableSdch(value: Boolean) = this
        override fun setExperimentalOptions(options: String?) = this
        override fun setLibraryLoader(loader: CronetEngine.Builder.LibraryLoader?) = this
        override fun setStoragePath(value: String?) = this
        /**
         * Ignored here, unlike Cronet, which sends the given user agent on requests.
         */
        override fun setUserAgent(userAgent: String?) = this
        override fun getDefaultUserAgent() = "okhttp"
        override fun build(): ExperimentalCronetEngine = OkHttpCronetEngine()
    }
}
