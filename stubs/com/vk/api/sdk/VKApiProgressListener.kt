// Stand-in for the API library's upload progress listener (com.vk.api.sdk, not served).
package com.vk.api.sdk

fun interface VKApiProgressListener {
    fun onProgress(bytesWritten: Long, totalBytes: Long)
}
