package com.vk.stat

import com.vk.core.network.Network
import com.vk.log.L
import com.vk.stat.scheme.SchemeStat.TypeAppStarts
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Sends statistics events as JSON to the statistics endpoint (a setting) over the app's shared
 * OkHttp client.
 */
object Stat {

    private var initialized = false

    /**
     * The URL that events are posted to; while it is null, events are dropped.
     */
    @Volatile
    var endpoint: String? = null

    @JvmStatic
    fun init() {
        initialized = true
    }

    @JvmStatic
    fun isInitialized() = initialized

    @JvmStatic
    fun appStarts() = AppStartsBuilder()

    class AppStartsBuilder {
        private var event: TypeAppStarts? = null

        fun setEvent(event: TypeAppStarts) = apply { this.event = event }

        /**
         * Posts the event on the calling thread; a failed upload throws an IOException.
         */
        fun send() {
            // Read once, so a change during send cannot mix two URLs.
            val url = endpoint
            // No event means nothing is sent; "type" is put into the JSON that toJson returns.
            val json = (event ?: return).toJson().put("type", "type_app_starts")
            if (url == null) {
                L.debug("no statistics endpoint, event dropped: $json")
                return
            }
            // Call off the main thread: execute blocks, and Android throws on network use there.
            val request = Request.Builder().url(url)
                .post(json.toString().toRequestBody("application/json".toMediaType())).build()
            // use closes the response whether the upload succeeded or not.
            Network.client().newCall(request).execute().use {
                // Any code outside 200–299 throws, e.g. 500 gives "statistics upload failed: 500".
                if (!it.isSuccessful) throw IOException("statistics upload failed: ${it.code}")
            }
        }
    }
}
