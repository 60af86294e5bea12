package base.helpers.general.files

import com.vk.core.util.AppContextHolder
import java.io.File

object FileUtils {

    /**
     * Bytes that the app's files take: on external storage for 1, on internal storage for 0.
     */
    @JvmStatic
    fun getStorageSize(external: Int): Long {
        val context = AppContextHolder.context
        // Any value other than 1 means internal storage. The parent of the files directory is
        // taken, so the whole app directory is counted.
        val dir: File? = if (external == 1) context.getExternalFilesDir(null)?.parentFile else context.filesDir.parentFile
        // Only regular files are summed; a missing directory gives 0.
        return dir?.walkTopDown()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
    }
}
