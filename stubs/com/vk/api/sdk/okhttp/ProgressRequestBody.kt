// Stand-in for the API library's upload body (com.vk.api.sdk.okhttp, not served): tells the listener how many
// bytes of the wrapped body were written.
package com.vk.api.sdk.okhttp

import com.vk.api.sdk.VKApiProgressListener
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

class ProgressRequestBody(private val body: RequestBody, private val listener: VKApiProgressListener?) : RequestBody() {
    override fun contentType() = body.contentType()

    override fun contentLength() = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var written = 0L
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                listener?.onProgress(written, total)
            }
        }.buffer()
        body.writeTo(counting)
        counting.flush()
    }
}
