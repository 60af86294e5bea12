/*
 * Receives DefaultFileLoader's main-thread report of each uncancelled load, success or error.
 */
package com.vk.audiomsg.player.fileloader.impl

import android.net.Uri
import java.io.File

interface LoadEventListener {
    fun onLoadSuccess(uri: Uri, file: File, pos: Long, skipMarker: Long, cacheBlockSize: Int, indexPath: String)
    fun onLoadError(uri: Uri, error: Throwable)
}
