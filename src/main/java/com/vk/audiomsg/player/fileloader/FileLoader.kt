package com.vk.audiomsg.player.fileloader

import android.net.Uri
import java.io.File

/**
 * Loads a track's file into the cache; callbacks come on the main thread unless the request was cancelled.
 */
interface FileLoader {
    /**
     * Returns at once; cancelling the returned request drops its callback.
     */
    fun load(uri: Uri, callback: Callback): Request

    interface Callback {
        fun onLoaded(uri: Uri, file: File)
        fun onError(uri: Uri, error: Throwable)
    }

    interface Request {
        fun cancel()
    }
}
