/*
 * Measures the external and internal storage sizes, saves them through
 * AppStartReporter.saveStorageSizes for the next start event, and logs them with the time the
 * measurement took.
 */
package com.vk.analytics.reporters

import base.helpers.general.files.FileUtils
import com.vk.log.L

internal object StorageSizeTask : Runnable {
    override fun run() {
        val time = System.currentTimeMillis()
        val ext = FileUtils.getStorageSize(1)
        val int = FileUtils.getStorageSize(0)
        AppStartReporter.saveStorageSizes(ext, int)
        L.debug(
            "application storage size ext=$ext, int=$int (time=${System.currentTimeMillis() - time} ms)"
        )
    }
}
