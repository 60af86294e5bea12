package core.storage.files.cache

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest

/**
 * A file cache kept in one folder: each key's file is named by the key's SHA-1.
 */
open class FileCacheManager(private val dir: File) {

    open fun get(key: String): File? = file(key).takeIf { it.isFile }

    /**
     * Stores the stream's bytes under the key; the file appears whole or not at all.
     */
    open fun put(key: String, input: InputStream): File {
        dir.mkdirs()
        // The temp file is created in the same folder, so the rename stays on one file system.
        val tmp = File.createTempFile("put", ".tmp", dir)
        try {
            tmp.outputStream().use { input.copyTo(it) }
            val file = file(key)
            if (!tmp.renameTo(file)) {
                throw IOException("Can't store $file")
            }
            return file
        } finally {
            // After a successful rename the temp file no longer exists, so this only removes a
            // failed or partial write.
            tmp.delete()
        }
    }

    open fun release() {
    }

    private fun file(key: String): File {
        val hash = MessageDigest.getInstance("SHA-1").digest(key.toByteArray())
        // Two hex digits per byte: SHA-1's 20 bytes give a 40-character name.
        return File(dir, hash.joinToString("") { "%02x".format(it) })
    }
}
