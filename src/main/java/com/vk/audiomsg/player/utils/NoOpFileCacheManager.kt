package com.vk.audiomsg.player.utils

import core.storage.files.cache.FileCacheManager
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * The cache's place holder until the real one is built: holds nothing.
 */
class NoOpFileCacheManager : FileCacheManager(File("")) {
    /**
     * Every get misses and every put throws, so loads through it fail.
     */
    override fun get(key: String): File? = null

    override fun put(key: String, input: InputStream): File = throw IOException("No cache")
}
