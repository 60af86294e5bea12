// Stand-in for the API library's config (com.vk.api.sdk, not served): the members the app calls, and the API host
// setting that the start and tests point at the local API server.
package com.vk.api.sdk

import android.content.Context

class VKApiConfig @JvmOverloads constructor(
    val context: Context,
    val appId: Int,
    val validationHandler: VKDefaultValidationHandler?,
    val deviceId: String = "",
    val version: String = "5.119",
    val lang: String = "en",
) {
    /** The API host, read at each call from the setting. */
    val httpApiHost: String get() = apiHost

    companion object {
        /** The app's API host setting (host or host:port). */
        @JvmStatic
        @Volatile
        var apiHost: String = "localhost"
    }
}
