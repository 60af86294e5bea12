package base.helpers.general.build

import android.os.Build
import com.vk.core.util.AppContextHolder

object BuildInfo {

    /**
     * The package of the store that installed the app, null when it was not installed from one.
     */
    @JvmStatic
    fun getStoreId(): String? {
        val context = AppContextHolder.context
        // Any failure, such as an unknown package name, gives null.
        return runCatching {
            // From API 30 the installer comes from getInstallSourceInfo; the older call is
            // deprecated there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(context.packageName)
            }
        }.getOrNull()
    }
}
