/*
 * Answers questions about the device (screen class, night mode, default browser, memory,
 * accessibility, CPU, network) by reading the application context's configuration, system services
 * and secure settings on each call. Every call goes through AppContextHolder.context, so that must
 * be set before any method here runs.
 */
package com.vk.core.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.view.accessibility.AccessibilityManager
import java.io.File
import java.net.NetworkInterface
import java.util.TimeZone

/**
 * What the device reports about itself.
 */
object DeviceState {

    /**
     * These are getters, not stored values: each access reads the current context and
     * configuration, so results follow configuration changes.
     */
    private val context: Context get() = AppContextHolder.context
    private val configuration: Configuration get() = context.resources.configuration
    private val accessibility get() = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

    /**
     * Compared in dp and inclusive: a smallest width of exactly 600 counts as a tablet.
     */
    @JvmStatic
    fun isTablet() = configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    fun isWideScreen() = configuration.screenWidthDp >= 840

    /**
     * Masks the night bits of uiMode. Kotlin's infix and binds tighter than ==, so the mask is
     * applied before the comparison.
     */
    private fun isNight() = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /**
     * "dark" or "light" as the system's night mode is set, null when it is undefined.
     */
    @JvmStatic
    fun getSystemTheme(): String? = when (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
        // An undefined night mode falls through to null.
        Configuration.UI_MODE_NIGHT_YES -> "dark"
        Configuration.UI_MODE_NIGHT_NO -> "light"
        else -> null
    }

    @JvmStatic
    fun isDarkModeEnabled() = isNight()

    /**
     * The package that opens web links by default, null when none is chosen.
     */
    @JvmStatic
    fun getDefaultBrowser(): String? =
        context.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo?.packageName?.takeIf { it != "android" }

    @JvmStatic
    fun getSdkVersion() = Build.VERSION.SDK_INT

    @JvmStatic
    fun getTimezone(): String = TimeZone.getDefault().id

    @JvmStatic
    fun isGpsEnabled() = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .isProviderEnabled(LocationManager.GPS_PROVIDER)

    /**
     * Total memory in megabytes.
     */
    @JvmStatic
    fun getTotalRam(): Long {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        // Bytes to whole megabytes, rounding down: 4294967296 bytes gives 4096.
        return info.totalMem / (1024 * 1024)
    }

    /**
     * The enabled accessibility services, null when there are none.
     */
    @JvmStatic
    fun getAccessibilityVariant(): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)?.takeIf { it.isNotEmpty() }

    /**
     * Screen magnification.
     */
    @JvmStatic
    fun isMathAccessibilityEnabled() =
        Settings.Secure.getInt(context.contentResolver, "accessibility_display_magnification_enabled", 0) == 1

    /**
     * A screen reader (touch exploration).
     */
    @JvmStatic
    fun isVoiceOverEnabled() = accessibility.isTouchExplorationEnabled

    /**
     * Only checks that the file can be read; nothing is parsed.
     */
    @JvmStatic
    fun hasCpuInfo() = File("/proc/cpuinfo").canRead()

    @JvmStatic
    fun getCpuCores() = Runtime.getRuntime().availableProcessors()

    /**
     * The app's share of all cores since its process started, in percent.
     */
    @JvmStatic
    fun getCpuLoad(): Int? {
        // Milliseconds of wall time since the process started; the CPU time below is also in
        // milliseconds.
        val wall = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()
        // Example: 2000 ms of CPU time over 10000 ms of wall time on 4 cores gives
        // 2000*100/10000/4 = 5. A non-positive wall time gives null.
        return if (wall > 0) (Process.getElapsedCpuTime() * 100 / wall / getCpuCores()).toInt() else null
    }

    @JvmStatic
    fun hasIpAddress() = runCatching {
        // True when any interface has a non-loopback address; any exception thrown while listing
        // gives false.
        NetworkInterface.getNetworkInterfaces().toList().any { net -> net.inetAddresses.toList().any { !it.isLoopbackAddress } }
    }.getOrDefault(false)
}
