/*
 * Bridges Cronet's asynchronous callbacks to a blocking worker thread. The callbacks store the
 * response info, an error or a success flag in volatile fields, and then open two condition gates.
 * responseReady opens once headers arrive or the request ends, and bodyReady opens after each read
 * completes or the request ends. readBody waits on the same gate as getResponseInfo, then issues
 * one read at a time into a single reused buffer. Redirects are checked against the scheme rules
 * before they are followed.
 */
package com.vk.httpexecutor.cronet

import androidx.annotation.WorkerThread
import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.exceptions.HttpRedirectException
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

/**
 * Cronet callback that lets a worker thread wait for the response and read its body synchronously.
 */
internal class RequestCallback(
    private val request: HttpRequest,
    private val followRedirects: Boolean,
    private val allowSslRedirects: Boolean,
    private val onFinished: () -> Unit
) : UrlRequest.Callback() {

    /**
     * A direct 32768-byte buffer is reused for every read, so each readBody call yields at most
     * 32768 bytes, and the caller must consume them before the next call clears the buffer.
     */
    private val byteBuffer: ByteBuffer by lazy {
        ByteBuffer.allocateDirect(32768)
    }

    private val responseReady = ConditionLock(false)
    private val bodyReady = ConditionLock(false)

    @Volatile
    private var responseInfo: UrlResponseInfo? = null
    @Volatile
    private var error: Throwable? = null
    @Volatile
    private var succeeded: Boolean = false
    // Set once the finish callback has been invoked
    @Volatile
    private var finished: Boolean = false

    @WorkerThread
    fun readBody(urlRequest: UrlRequest, timeout: Long): ByteBuffer? {
        responseReady.await(true)
        throwIfError()
        // Close the body gate before issuing the read, so the wait below opens only when this read
        // completes or a terminal callback fires.
        bodyReady.set(false)
        byteBuffer.clear()
        urlRequest.read(byteBuffer)
        val readSuccess = bodyReady.awaitWithTimeout(true, timeout)
        throwIfError()
        if (readSuccess) {
            // A null result marks the end of the body, because onSucceeded opens the gate without
            // filling the buffer.
            return if (succeeded) {
                null
            } else {
                byteBuffer
            }
        } else {
            throw SocketTimeoutException("Unable to read response's body in ${timeout}ms")
        }
    }

    fun getResponseInfo(): UrlResponseInfo {
        responseReady.await(true)
        throwIfError()
        return checkNotNull(responseInfo) { "Expect response to be not null at this stage" }
    }

    // Request was cancelled
    override fun onCanceled(urlRequest: UrlRequest, responseInfo: UrlResponseInfo?) {
        error = InterruptedException("Request cancelled via manual call of #cancel")
        responseReady.set(true)
        bodyReady.set(true)
        notifyFinished()
    }

    override fun onRedirectReceived(
        urlRequest: UrlRequest,
        info: UrlResponseInfo,
        newLocationUrl: String
    ) {
        if (followRedirects) {
            if (request.isHttp && newLocationUrl.startsWith("https://") && !allowSslRedirects) {
                throw HttpRedirectException("SSL redirects disabled. Trying to redirect from origin '${request.url}' to '$newLocationUrl'")
            }
            if (request.isHttps && newLocationUrl.startsWith("http://") && !allowSslRedirects) {
                throw HttpRedirectException("SSL redirects disabled. Trying to redirect from origin '${request.url}' to '$newLocationUrl'")
            }
            urlRequest.followRedirect()
        } else {
            throw HttpRedirectException("All redirects disabled. Trying to redirect from origin '${request.url}' to '$newLocationUrl'")
        }
    }

    override fun onReadCompleted(
        urlRequest: UrlRequest,
        info: UrlResponseInfo,
        byteBuffer: ByteBuffer
    ) {
        // Flip sets position to 0 and limit to the number of bytes Cronet wrote, so the waiting
        // reader sees only the new data.
        byteBuffer.flip()
        bodyReady.set(true)
    }

    override fun onFailed(
        urlRequest: UrlRequest,
        responseInfo: UrlResponseInfo?,
        exception: CronetException
    ) {
        error = CronetExt.mapException(exception)
        responseReady.set(true)
        bodyReady.set(true)
        notifyFinished()
    }

    // Response headers received
    override fun onResponseStarted(
        urlRequest: UrlRequest,
        info: UrlResponseInfo
    ) {
        responseInfo = info
        responseReady.set(true)
        notifyFinished()
    }

    // Request completed successfully
    override fun onSucceeded(urlRequest: UrlRequest, responseInfo: UrlResponseInfo) {
        succeeded = true
        responseReady.set(true)
        bodyReady.set(true)
        notifyFinished()
    }

    private fun throwIfError() {
        error?.let {
            throw it
        }
    }

    /**
     * The finished flag makes later terminal callbacks skip onFinished; onResponseStarted already
     * triggers it, so a following success, failure or cancel does not invoke it again.
     */
    private fun notifyFinished() {
        if (!finished) {
            finished = true
            onFinished.invoke()
        }
    }
}
