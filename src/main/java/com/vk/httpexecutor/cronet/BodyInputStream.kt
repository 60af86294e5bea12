/*
 * Adapts a response body that arrives as a series of ByteBuffers into an InputStream. A read
 * drains the current buffer and asks the load callback for the next one only when it is empty. A
 * null buffer ends the stream for good, and load failures are reported before they are rethrown.
 * Closing runs the close callback once.
 */
package com.vk.httpexecutor.cronet

import java.io.InputStream
import java.nio.ByteBuffer

/** A response body that asks for the next buffer only when the reader needs it; a null buffer ends the body. */
internal class BodyInputStream(
    private val onBodyBufferLoadNeeded: () -> ByteBuffer?,
    private val onExceptionCaught: (Throwable) -> Unit,
    private val onStreamClosed: () -> Unit
) : InputStream() {
    private var buffer: ByteBuffer? = null
    private var ended = false
    private var closed = false

    private fun filledBuffer(): ByteBuffer? {
        while (!ended) {
            buffer?.takeIf { it.hasRemaining() }?.let { return it }
            buffer = try {
                onBodyBufferLoadNeeded()
            } catch (t: Throwable) {
                onExceptionCaught(t)
                throw t
            }
            if (buffer == null) ended = true
        }
        return null
    }

    override fun read(): Int = filledBuffer()?.get()?.toInt()?.and(0xff) ?: -1

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (len == 0) return 0
        val source = filledBuffer() ?: return -1
        // Copies no more than the current buffer holds, so one read may return fewer bytes than
        // asked for.
        val count = minOf(len, source.remaining())
        source.get(b, off, count)
        return count
    }

    override fun close() {
        if (!closed) {
            closed = true
            onStreamClosed()
        }
    }
}
