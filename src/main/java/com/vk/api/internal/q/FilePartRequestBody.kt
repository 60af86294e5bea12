/*
 * Streams a slice of a file as an OkHttp request body, reading it through RandomAccessFile in
 * chunks of 8192 bytes.
 */
package com.vk.api.internal.q

import java.io.File
import java.io.RandomAccessFile
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

/** [length] bytes of [file] from [from]. */
internal class FilePartRequestBody(
    private val mediaType: MediaType?,
    private val file: File,
    private val contentType: String,
    private val from: Long,
    private val length: Long
) : RequestBody() {
    /**
     * An explicit media type takes precedence; otherwise contentType is parsed, giving null if it
     * is not valid.
     */
    override fun contentType() = mediaType ?: contentType.toMediaTypeOrNull()

    override fun contentLength() = length

    override fun writeTo(sink: BufferedSink) {
        RandomAccessFile(file, "r").use { input ->
            input.seek(from)
            val buffer = ByteArray(8192)
            var left = length
            while (left > 0) {
                // Reads no more than what is left, so 10000 bytes are sent as 8192 and then 1808.
                val count = input.read(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
                // Reaching end of file stops the loop early, so fewer than length bytes are
                // written.
                if (count < 0) break
                sink.write(buffer, 0, count)
                left -= count
            }
        }
    }
}
