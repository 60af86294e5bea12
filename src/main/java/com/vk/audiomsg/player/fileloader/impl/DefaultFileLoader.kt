/*
 * Each load becomes a LoadTask, which is both the Runnable given to the io executor and the
 * Request handed back, so a cancel reaches the object that runs. The task looks the URI up in the
 * cache by its string form and downloads only on a miss. Any throwable from either step is caught
 * into a Result. The outcome is then posted to the main thread, where the event listener hears it
 * before the caller's callback.
 */
package com.vk.audiomsg.player.fileloader.impl

import android.net.Uri
import com.vk.audiomsg.player.fileloader.FileLoader
import com.vk.core.network.Network
import com.vk.core.util.ThreadUtils
import core.storage.files.cache.FileCacheManager
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * Gives a file from the cache, or downloads it from its URL into the cache on the io executor (the app's shared client).
 * Results and load events are told on the main thread.
 */
class DefaultFileLoader(
    private val cacheManager: FileCacheManager,
    private val ioExecutor: ExecutorService,
    private val listener: LoadEventListener
) : FileLoader {
    override fun load(uri: Uri, callback: FileLoader.Callback): FileLoader.Request {
        val task = LoadTask(uri, callback)
        // The future is set only after submit returns, so an early cancel just sets the flag, and
        // the flag alone still suppresses the callbacks.
        task.future = ioExecutor.submit(task)
        return task
    }

    private fun download(uri: Uri): File {
        Network.client().newCall(Request.Builder().url(uri.toString()).build()).execute().use { response ->
            if (!response.isSuccessful) {
                // A non-2xx answer becomes an IOException, and the task reports it through onError
                // like any other failure.
                throw IOException("HTTP ${response.code} for $uri")
            }
            // The body is streamed into the cache under the URI string, the same key the lookup in
            // run uses. use closes the response afterwards.
            return cacheManager.put(uri.toString(), response.body!!.byteStream())
        }
    }

    private inner class LoadTask(
        private val uri: Uri,
        private val callback: FileLoader.Callback
    ) : Runnable, FileLoader.Request {
        @Volatile
        private var cancelled = false
        var future: Future<*>? = null

        override fun run() {
            val result = try {
                Result.success(cacheManager.get(uri.toString()) ?: download(uri))
            } catch (t: Throwable) {
                Result.failure(t)
            }
            ThreadUtils.postToMainThread {
                // Checked on the main thread, so a cancel made there before this block runs
                // silences both listener and callback, even when the load had already finished.
                if (cancelled) return@postToMainThread
                result.onSuccess {
                    listener.onLoadSuccess(uri, it, it.length(), 0L, DEFAULT_BUFFER_SIZE, it.path)
                    callback.onLoaded(uri, it)
                }.onFailure {
                    listener.onLoadError(uri, it)
                    callback.onError(uri, it)
                }
            }
        }

        override fun cancel() {
            cancelled = true
            future?.cancel(true)
        }
    }
}
