// Stand-in for the API library's executor config (com.vk.api.sdk.okhttp, not served): the API config it runs
// calls for, the media type of upload parts and the default timeout.
package com.vk.api.sdk.okhttp

import com.vk.api.sdk.VKApiConfig
import okhttp3.MediaType

class OkHttpExecutorConfig @JvmOverloads constructor(
    val apiConfig: VKApiConfig,
    val partUploadMediaType: MediaType? = null,
    val defaultTimeoutMs: Long = 20_000,
) {
    val deviceId: String get() = apiConfig.deviceId
}
