package com.vk.audiomsg.player.fileloader.noop

import android.net.Uri
import com.vk.audiomsg.player.fileloader.FileLoader

/**
 * The loader's place holder until the real one is built: loads nothing and never answers.
 */
class NoOpFileLoader : FileLoader {
    /**
     * No callback ever comes, so a caller waiting on one waits until it cancels.
     */
    override fun load(uri: Uri, callback: FileLoader.Callback): FileLoader.Request {
        return object : FileLoader.Request {
            override fun cancel() {}
        }
    }
}
