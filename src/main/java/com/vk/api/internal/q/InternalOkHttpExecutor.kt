package com.vk.api.internal.q

import android.net.Uri
import com.vk.api.internal.HttpRequestExecutorHelper
import com.vk.api.internal.PingCall
import com.vk.api.internal.ResumableUploadResult
import com.vk.api.sdk.VKApiProgressListener
import com.vk.api.sdk.exceptions.VKApiException
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import com.vk.api.sdk.internal.HttpStatus
import com.vk.api.sdk.internal.QueryStringGenerator
import com.vk.api.sdk.okhttp.OkHttpExecutorConfig
import com.vk.api.sdk.okhttp.OkHttpMethodCall
import com.vk.api.sdk.okhttp.ProgressRequestBody
import com.vk.auth.api.VKAuthOkHttpExecutor
import com.vk.httpexecutor.api.HttpMethod
import com.vk.httpexecutor.api.HttpRequest
import com.vk.httpexecutor.api.HttpRequestBodyText
import okhttp3.CacheControl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.net.URLEncoder
import java.util.Locale

internal class InternalOkHttpExecutor(config: OkHttpExecutorConfig) : VKAuthOkHttpExecutor(config) {

    @Throws(VKApiExecutionException::class)
    private fun prepareRequest(call: InternalOkHttpMethodCall): Request.Builder {
        val accessToken = call.accessToken() ?: accessToken()
        val apiVersion = call.apiVersion() ?: apiVersion()
        val host = call.host() ?: host()
        val queryString = QueryStringGenerator.buildQueryString(accessToken, apiVersion, config.deviceId, call)
        validateQueryString(call, queryString)
        val body = queryString.toRequestBody(MEDIA_TYPE_FORM_URL_ENCODED)
        return Request.Builder().apply {
            post(body)
            url("https://$host/method/${call.methodName()}")
            cacheControl(CacheControl.FORCE_NETWORK)
        }
    }

    @Throws(InterruptedException::class, IOException::class, VKApiException::class)
    fun checkLongPoll(call: OkHttpLongPollCall): String {
        val server = call.server()
        val key = call.key()
        val timestamp = call.ts()
        val version = call.version()
        // Integer division turns milliseconds into whole seconds, so 25000 becomes 25 and 999
        // becomes 0.
        val wait = call.waitTimeMs() / 1000
        // ORs every mode id into one bitmask, so ids 2 and 8 give 10 and an empty list gives 0.
        val mode = call.modes().fold(0) { mask, flag -> mask or flag.id }
        val url = "https://$server?act=a_check&key=$key&ts=$timestamp&wait=$wait&mode=$mode&version=$version"
        val executor = HttpRequestExecutorHelper.httpRequestExecutor()
        val isEnabledForLongPoll = HttpRequestExecutorHelper.isEnabledForLongPoll()
        // The helper executor is used only when it exists and long polling is enabled for it; its
        // body text is returned without going through processResponse.
        return if (executor != null && isEnabledForLongPoll) {
            executor.execute(HttpRequest(HttpMethod.GET, url)).bodyText()
        } else {
            val request = Request.Builder().apply {
                get()
                url(url)
                cacheControl(CacheControl.FORCE_NETWORK)
                tag(Map::class.java, call.tag()?.toMap())
            }.build()
            // The timeout is the long-poll wait plus the value of beforeRequest(), not the wait
            // alone.
            val response = executeRequest(request, call.waitTimeMs() + beforeRequest())
            processResponse(response)
        }
    }

    @Throws(InterruptedException::class, IOException::class, VKApiException::class)
    fun executeUrlCall(call: OkHttpUrlCall): String {
        // Captcha parameters are appended only when chain args exist and carry an answer;
        // otherwise the call URL is used unchanged.
        val url = call.chainArgs()?.takeIf { it.hasCaptchaAnswer() }?.let {
            Uri.parse(call.url()).buildUpon()
                .appendQueryParameter("captcha_key", it.captchaKey())
                .appendQueryParameter("captcha_sid", it.captchaSid())
                .build().toString()
        } ?: call.url()
        val request = Request.Builder().apply {
            get()
            url(url)
            cacheControl(CacheControl.FORCE_NETWORK)
        }.build()
        val response = executeRequest(request, call.timeoutMs() + beforeRequest())
        return processResponse(response)
    }

    @Throws(InterruptedException::class, IOException::class, VKApiException::class)
    override fun executeMethodCall(call: OkHttpMethodCall): String {
        // Calls of any other type go to the parent's handling.
        if (call !is InternalOkHttpMethodCall) return super.executeMethodCall(call)
        val httpRequestExecutor = HttpRequestExecutorHelper.httpRequestExecutor()
        val isEnabledForMethod = HttpRequestExecutorHelper.isEnabledForMethod(call.methodName())
        // Builds the same URL and form body as prepareRequest, but without the validateQueryString
        // step.
        return if (httpRequestExecutor != null && isEnabledForMethod) {
            val host = call.host() ?: host()
            val token = call.accessToken() ?: accessToken()
            val apiVersion = call.apiVersion() ?: apiVersion()
            val url = "https://$host/method/${call.methodName()}"
            val formUrlEncoded = QueryStringGenerator.buildQueryString(token, apiVersion, config.deviceId, call)
            val httpRequest = HttpRequest(HttpMethod.POST, url, body = HttpRequestBodyText(formUrlEncoded))
            httpRequestExecutor.execute(httpRequest).bodyText()
        } else {
            val request = prepareRequest(call).build()
            val response = executeRequest(request)
            processResponse(response)
        }
    }

    @Throws(InterruptedException::class, IOException::class, VKApiException::class)
    fun executeWithTiming(call: InternalOkHttpMethodCall, getProcessingTime: Boolean): Triple<String, Long, Long> {
        val httpRequestExecutor = HttpRequestExecutorHelper.httpRequestExecutor()
        val isEnabledForMethod = HttpRequestExecutorHelper.isEnabledForMethod(call.methodName())
        return if (httpRequestExecutor != null && isEnabledForMethod) {
            val host = call.host() ?: host()
            val token = call.accessToken() ?: accessToken()
            val apiVersion = call.apiVersion() ?: apiVersion()
            val url = "https://$host/method/${call.methodName()}"
            val headers = mutableMapOf<String, List<String>>()
            if (getProcessingTime) {
                // Asks the server to report its processing time in the X-Request-Processing-Time
                // response header.
                headers["X-Get-Processing-Time"] = listOf("1")
            }
            val formUrlEncoded = QueryStringGenerator.buildQueryString(token, apiVersion, config.deviceId, call)
            val httpRequest = HttpRequest(HttpMethod.POST, url, headers, HttpRequestBodyText(formUrlEncoded))
            val response = httpRequestExecutor.execute(httpRequest)
            val bodyStr = response.bodyText()
            val processingTimeHeader = response.headers()["X-Request-Processing-Time"]?.firstOrNull()
            // The header holds seconds as a decimal, so "0.125" becomes 125 ms; a missing header
            // gives 0.
            val processingTime = processingTimeHeader?.toFloat()?.times(1000)?.toLong() ?: 0L
            return Triple(bodyStr, processingTime, bodyStr.length.toLong())
        } else {
            val builder = prepareRequest(call)
            if (getProcessingTime)
                builder.header("X-Get-Processing-Time", "1")
            val request = builder.build()
            val response = executeRequest(request)
            val bodyString = processResponse(response)
            // Read after processResponse, from the same response object's headers.
            val processingTime = response.parseProcessingTime()
            val bodyContentLength = request.body?.contentLength() ?: -1L
            return Triple(bodyString, processingTime, bodyContentLength)
        }
    }

    /**
     * Converts seconds to milliseconds, so "1.5" gives 1500, and gives 0 when the header is absent
     * or not a number.
     */
    private fun Response.parseProcessingTime(): Long = try {
        headers["X-Request-Processing-Time"]?.toFloat()
            ?.times(1000)?.toLong() ?: 0L
    } catch (e: NumberFormatException) {
        0L
    }

    @Throws(InterruptedException::class, IOException::class, VKApiException::class)
    fun resumableUpload(call: OkHttpResumableUploadCall, progressListener: VKApiProgressListener?): ResumableUploadResult {
        val requestBody = FilePartRequestBody(
            mediaType = config.partUploadMediaType,
            file = call.file(),
            contentType = call.contentType(),
            from = call.rangeStart(),
            // The range end is inclusive, so the part holds end - start + 1 bytes.
            length = call.rangeEnd() - call.rangeStart() + 1
        )

        val progressRequestBody = ProgressRequestBody(requestBody, progressListener)
        // Quotes are backslash-escaped before URL-encoding, so a"b becomes a\"b and then a%5C%22b.
        val sanitizedFilename = call.fileName().replace("\"", "\\\"")
        val urlEncodedFilename = URLEncoder.encode(sanitizedFilename, "UTF-8")
        // Locale.US keeps ASCII digits; start 0, end 1048575 and total 5000000 give "bytes
        // 0-1048575/5000000".
        val contentRange = String.format(Locale.US, "bytes %d-%d/%d", call.rangeStart(), call.rangeEnd(), call.totalSize())
        val request = Request.Builder().apply {
            post(progressRequestBody)
            url(call.uploadUrl())
            header("Content-Disposition", "attachment, filename=\"$urlEncodedFilename\"")
            header("Content-Type", call.contentType())
            header("Session-ID", call.sessionId())
            header("Content-Range", contentRange)
            cacheControl(CacheControl.FORCE_NETWORK)
        }.build()

        val response = executeRequest(request)
        val responseCode = response.code

        // A 201 yields a result with false and no link, a 200 yields true plus the parsed link,
        // and any other status throws.
        val result = when (responseCode) {
            201 -> {
                ResumableUploadResult(false)
            }

            200 -> {
                // An empty or non-JSON body makes the JSONObject constructor throw JSONException.
                val body = response.body?.string().orEmpty()
                val json = JSONObject(body)
                // An absent direct_link gives an empty string rather than null.
                val url = json.optString("direct_link", "")
                ResumableUploadResult(true, url)
            }

            else -> {
                val bodyString = processResponse(response).takeIf { it.isNotEmpty() } ?: "<none>"
                throw VKApiIllegalResponseException(
                    String.format(
                        Locale.US,
                        "HTTP '%d (%s)'. Body: %s",
                        responseCode,
                        HttpStatus.reasonPhrase(responseCode),
                        bodyString,
                    ),
                )
            }
        }
        // Closes the response once the 200 or 201 branch has produced a result.
        response.close()
        return result
    }

    fun ping(call: PingCall): Boolean {
        // No method is set, so OkHttp's builder default of GET applies.
        val request = Request.Builder().apply {
            url(call.url())
            cacheControl(CacheControl.FORCE_NETWORK)
        }.build()
        // Unlike the long-poll and URL calls, the timeout is the call's own value with nothing
        // added.
        val response = executeRequest(request, call.timeoutMs())
        // True only for 2xx statuses; the body is never read and the response is closed before
        // returning.
        val isSuccessful = response.isSuccessful
        response.close()
        return isSuccessful

    }

    companion object {

        /**
         * Declares UTF-8 so the server decodes the percent-encoded form body as UTF-8.
         */
        private val MEDIA_TYPE_FORM_URL_ENCODED: MediaType = "application/x-www-form-urlencoded; charset=utf-8".toMediaType()

    }

}
