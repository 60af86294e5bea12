package com.vk.httpexecutor.cronet

import java.nio.ByteBuffer
import org.chromium.net.UploadDataProvider
import org.chromium.net.UploadDataSink

/** Passes an upload through and calls [onRead] each time the engine reads a part of it. */
internal class UploadDataProviderReadObserver(
    private val provider: UploadDataProvider,
    private val onRead: () -> Unit
) : UploadDataProvider() {
    override fun getLength(): Long = provider.length

    override fun read(uploadDataSink: UploadDataSink, byteBuffer: ByteBuffer) {
        // onRead is called before delegating, so it fires even when the read then fails.
        onRead()
        provider.read(uploadDataSink, byteBuffer)
    }

    /**
     * Rewinds pass through without calling onRead.
     */
    override fun rewind(uploadDataSink: UploadDataSink) = provider.rewind(uploadDataSink)

    override fun close() = provider.close()
}
