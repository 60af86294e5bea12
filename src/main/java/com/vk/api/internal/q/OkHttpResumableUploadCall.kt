package com.vk.api.internal.q

import java.io.File

/** One range of a file to upload; [rangeEnd] is the index of its last byte. */
class OkHttpResumableUploadCall(
    private val uploadUrl: String,
    private val file: File,
    private val fileName: String,
    private val contentType: String,
    private val sessionId: String,
    private val rangeStart: Long,
    private val rangeEnd: Long,
    private val totalSize: Long
) {
    fun uploadUrl() = uploadUrl

    fun file() = file

    fun fileName() = fileName

    fun contentType() = contentType

    fun sessionId() = sessionId

    fun rangeStart() = rangeStart

    /**
     * Inclusive: the range holds rangeEnd - rangeStart + 1 bytes, so 0..1023 is 1024 bytes.
     */
    fun rangeEnd() = rangeEnd

    /**
     * The size of the whole file, not of this range.
     */
    fun totalSize() = totalSize
}
