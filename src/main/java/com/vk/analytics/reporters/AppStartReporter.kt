/*
 * Collects a snapshot of device, app and performance state and sends it as one app-start analytics
 * event, first on a cold start and then every 24 hours while the activity lives. reportStart and
 * reportDaily both go through scheduleReporting. It records the start method and type in the
 * object's fields and builds and sends the event on an io thread through sendStartEvent. Back on
 * the main thread, it sets started and, after a cold start, restarts the performance monitor.
 * Preferences carry values from one start to the next: the previous start time, storage sizes that
 * StorageSizeTask writes about 20 seconds after a start, and camera resolutions, which this object
 * only reads.
 */
package com.vk.analytics.reporters

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Build
import android.text.TextUtils
import android.view.View
import base.helpers.general.build.BuildInfo
import com.vk.core.concurrent.VkExecutors
import com.vk.core.preference.Preference
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.DeviceIdProvider
import com.vk.core.util.DeviceState
import com.vk.core.util.LangUtils
import com.vk.core.util.OsUtil
import com.vk.core.util.RxUtil
import com.vk.core.util.Screen
import com.vk.extensions.disposeOnDestroy
import com.vk.location.LocationUtils
import com.vk.metrics.reporters.PerformanceReporter
import com.vk.permission.PermissionHelper
import com.vk.permission.PermissionHelper.PermissionResult
import com.vk.pushes.notifications.NotificationHelper
import com.vk.stat.Stat
import com.vk.stat.scheme.SchemeStat.TypeAppStarts
import com.vk.stat.scheme.SchemeStat.TypeAppStarts.StartType
import com.vk.stat.scheme.SchemeStat.TypeAppStarts.SystemTheme
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features.Type
import com.vk.utils.ContactImportUtils
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

object AppStartReporter {

    // типы стартов приложения
    enum class StartMethod(private val value: TypeAppStarts.StartMethod, private var id: String = "") {
        SPRINGBOARD(TypeAppStarts.StartMethod.SPRINGBOARD),
        PUSH(TypeAppStarts.StartMethod.PUSH),
        COMPANION(TypeAppStarts.StartMethod.COMPANION);

        fun getValue(): TypeAppStarts.StartMethod = value
        /**
         * The id lives on a shared enum constant, so once set it stays for later starts that use
         * the same constant until it is replaced. sendStartEvent sends it as vk_push_id only for
         * PUSH and as vk_widget_id only for COMPANION.
         */
        fun setId(id: String) {
            this.id = id
        }

        fun getId(): String = id

    }

    // время последнего старта
    private const val PREF_LAST_APP_START_TIME = "__app_start_last_time__"

    // кол-во использованной памяти на внутреннем хранилище в байтах
    private const val PREF_INT_STORAGE_SIZE = "__app_start_internal_storage_size__"

    // кол-во использованной памяти на внешнем хранилище в байтах
    private const val PREF_EXT_STORAGE_SIZE = "__app_start_external_storage_size__"

    // разрешение фронтальной камеры
    private const val PREF_CAMERA_FRONT_RESOLUTION = "__app_start_camera_front_resolution__"

    // разрешение задней камеры
    private const val PREF_CAMERA_BACK_RESOLUTION = "__app_start_camera_back_resolution__"

    /**
     * These hold the method and type from the latest scheduleReporting call. reportDaily reuses
     * startMethod, so a daily event repeats the method of the most recent start.
     */
    private var startMethod: StartMethod = StartMethod.SPRINGBOARD
    private var startType: StartType = StartType.COLD
    /**
     * Becomes true only in the success callback on the main thread. Until then, every further cold
     * start schedules its own report.
     */
    private var started = false

    /**
     * Turns PermissionHelper results into the strings sent in the event; NOT_ALLOWED is sent as
     * "denied" and DONT_ASK_AGAIN as "denied_permanently".
     */
    private enum class AppStartPermissionResult(val permissionResult: String) {
        ALLOWED("allowed"),
        NOT_ALLOWED("denied"),
        DONT_ASK_AGAIN("denied_permanently"),
        NOT_DETERMINED("not_determined"),
    }

    /**
     * getGeoData sets state to "denied", "no_data" or "has_data", and gives a location only with
     * "has_data".
     */
    data class GeoData(val state: String, val location: Location? = null)

    @JvmStatic
    fun reportStart(startMethod: StartMethod, activity: Activity) {
        scheduleReporting(startMethod, false, activity)
    }

    @JvmStatic
    private fun scheduleReporting(startMethod: StartMethod, isDaily: Boolean, activity: Activity) {
        // The fields are written before the started check, so even a cold start that is skipped
        // changes the method that the next reportDaily will use.
        this@AppStartReporter.startMethod = startMethod
        this@AppStartReporter.startType =
            if (isDaily) StartType.DAILY else StartType.COLD
        // A cold start reports only until the first success. A daily call always passes, and each
        // pass sets another 24-hour timer, which makes a chain of daily reports.
        if (!started || isDaily) {
            // The background task gets this start's method and type, so a later start cannot change
            // them first.
            val startType = this@AppStartReporter.startType
            Observable
                .fromCallable { sendStartEvent(activity, startMethod, startType) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Runs after sendStartEvent returns. Any error goes to errorLogConsumer
                        // instead and leaves started false.
                        started = true

                        if (!isDaily) {
                            // Stopping and then starting resets the monitor after each cold-start
                            // event; daily events leave it running.
                            PerformanceReporter.getMonitor().stop()
                            PerformanceReporter.getMonitor().start()
                        }
                    },
                    RxUtil.errorLogConsumer()
                )
                .also { it.disposeOnDestroy(activity) }

            // After 24 hours, on the main thread, this calls reportDaily, which comes back here
            // with isDaily true. Disposing on destroy ends the chain together with the activity.
            Completable
                .timer(24, TimeUnit.HOURS, AndroidSchedulers.mainThread())
                .subscribe(
                    { reportDaily(activity) }
                )
                .also { it.disposeOnDestroy(activity) }

            // update storage sizes in 20 seconds
            VkExecutors.getScheduledExecutor().schedule(StorageSizeTask, 20L, TimeUnit.SECONDS)

        }
    }

    @JvmStatic
    fun reportDaily(activity: Activity) {
        scheduleReporting(startMethod, true, activity)
    }

    /**
     * Returns (now, previous), and previous is 0 on the very first start. The new time is saved
     * before the event is sent, so the next start reports this one as its previous time even if
     * sending fails.
     */
    private fun recordStartTime(): Pair<Long, Long> {
        val newTime = System.currentTimeMillis()
        val savedTime: Long = Preference.getDefault().getLong(PREF_LAST_APP_START_TIME, 0L)
        Preference.getDefault().edit().putLong(PREF_LAST_APP_START_TIME, newTime).apply()
        return Pair(newTime, savedTime)
    }

    /**
     * Both values default to 0 when nothing is stored; sendStartEvent sends them as Int after
     * toInt.
     */
    private fun getCameraResolutions(): Pair<Long, Long> =
        Pair(
            Preference.getDefault().getLong(PREF_CAMERA_FRONT_RESOLUTION, 0L),
            Preference.getDefault().getLong(PREF_CAMERA_BACK_RESOLUTION, 0L)
        )

    /**
     * Called from StorageSizeTask on the scheduled executor. It runs about 20 seconds after a
     * start, after that start's event has been built, so these sizes show up in the next event.
     */
    internal fun saveStorageSizes(external: Long, internal: Long) {
        Preference.getDefault().edit().putLong(PREF_EXT_STORAGE_SIZE, external).apply()
        Preference.getDefault().edit().putLong(PREF_INT_STORAGE_SIZE, internal).apply()
    }

    /**
     * A stored size of 0 or a missing key gives null, so no size is sent. Sizes stay Long, so
     * sizes past 2 GB are sent whole.
     */
    private fun getStorageSize(external: Boolean): Long? {
        val size = if (external) Preference.getDefault().getLong(PREF_EXT_STORAGE_SIZE, 0L)
        else Preference.getDefault().getLong(PREF_INT_STORAGE_SIZE, 0L)
        return if (size > 0L) size else null
    }

    /**
     * Checks run in this order: no permission gives "denied"; location turned off, or a last
     * location equal to LocationUtils.getEmptyLocation(), gives "no_data"; anything else gives
     * "has_data" with the location.
     */
    private fun getGeoData(context: Context): GeoData {
        return if (!LocationUtils.hasPermission(context)) {
            GeoData("denied")
        } else if (!LocationUtils.isEnabled(context)) {
            GeoData("no_data")
        } else {
            with(LocationUtils.getLastLocation(context)) {
                if (this == LocationUtils.getEmptyLocation()) {
                    GeoData("no_data")
                } else {
                    GeoData("has_data", this)
                }
            }
        }
    }

    private fun getPrimaryPermissionState(activity: Activity): String =
        toPermissionState(PermissionHelper.getPermissionResult(activity, PermissionHelper.getPrimaryPermissions()))

    private fun getSecondaryPermissionState(activity: Activity): String =
        toPermissionState(PermissionHelper.getPermissionResult(activity, PermissionHelper.getSecondaryPermissions()))

    /**
     * The when covers all four PermissionResult values, so every result maps to exactly one
     * string.
     */
    private fun toPermissionState(result: PermissionResult): String =
        when (result) {
            PermissionResult.ALLOWED -> AppStartPermissionResult.ALLOWED
            PermissionResult.NOT_ALLOWED -> AppStartPermissionResult.NOT_ALLOWED
            PermissionResult.DONT_ASK_AGAIN -> AppStartPermissionResult.DONT_ASK_AGAIN
            PermissionResult.NOT_DETERMINED -> AppStartPermissionResult.NOT_DETERMINED
        }.permissionResult

    /**
     * Runs on an io scheduler thread. It gathers state, saves the new start time through
     * recordStartTime, builds one TypeAppStarts and hands it to Stat.appStarts().
     */
    private fun sendStartEvent(activity: Activity, startMethod: StartMethod, startType: StartType) {
        val context = AppContextHolder.context
        val screenSize = Screen.getRealSize(context)
        val (timeNew, timeOld) = recordStartTime()
        val geoData = getGeoData(context)
        val isTablet = DeviceState.isTablet()
        val isTabletWideScreen = isTablet && DeviceState.isWideScreen()
        val (frontResolution, backResolution) = getCameraResolutions()
        val stats = PerformanceReporter.getStats()
        // The system theme is read only on Android Q and later. Otherwise it is null, which makes
        // app_theme_auto LIGHT.
        val systemTheme = if (OsUtil.isAtLeastQ()) {
            DeviceState.getSystemTheme()
        } else {
            null
        }

        // performance values are sent only when the feature is enabled
        fun Int?.ifStatsEnabled() = if (FeatureManager.isEnabled(Type.FEATURE_APP_STATISTIC_FTR)) this else null

        // Holds at most one entry, the default browser when DeviceState returns one; otherwise the
        // list is sent empty.
        val browserList: ArrayList<String> = arrayListOf<String>(
        ).also { list ->
            DeviceState.getDefaultBrowser()?.let { list.add(it) }
        }

        // Push and widget ids are sent only for the matching method, so an id left on another
        // constant never goes out with this event.
        val isFromPush = TypeAppStarts.StartMethod.PUSH == startMethod.getValue()
        val isFromCompanion = TypeAppStarts.StartMethod.COMPANION == startMethod.getValue()

        // The height is the larger side and the width the smaller, whatever the orientation: a
        // real size of 2340x1080 or 1080x2340 both give height 2340 and width 1080.
        val event = TypeAppStarts(
            composition_starttime = timeNew.toString(),
            start_interval = startType,
            start_method = startMethod.getValue(),
            vk_push_id = if (isFromPush) startMethod.getId() else null,
            vk_widget_id = if (isFromCompanion) startMethod.getId() else null,
            composition_updatetime = timeOld.toString(),
            model_os_identifier = DeviceIdProvider.getDeviceId(context),
            model_os_device_manufacturer = Build.BRAND,
            model_os_device_model = Build.MODEL,
            model_os_resolution_height = Math.max(screenSize.x, screenSize.y),
            model_os_resolution_width = Math.min(screenSize.x, screenSize.y),
            model_os_vendor = "android",
            model_os_version = DeviceState.getSdkVersion().toString(),
            app_language = LangUtils.getLanguage(),
            app_timezone = DeviceState.getTimezone(),
            composition_gps = DeviceState.isGpsEnabled(),
            app_store = BuildInfo.getStoreId(),
            composition_notifications = NotificationHelper.areNotificationsEnabled(context),
            composition_contacts = ContactImportUtils.isImportAllowed(),
            app_theme = VKThemeHelper.getCurrentTheme().themeName,
            app_theme_auto = if ("dark" == systemTheme) SystemTheme.DARK else SystemTheme.LIGHT,
            model_os_ram = DeviceState.getTotalRam().toInt(),
            model_os_geo_state = geoData.state,
            model_os_latitude = geoData.location?.latitude?.toFloat(),
            model_os_longitude = geoData.location?.longitude?.toFloat(),
            model_os_accessibility_variant = DeviceState.getAccessibilityVariant(),
            model_os_accessibility_math = DeviceState.isMathAccessibilityEnabled(),
            model_os_accessibility_voiceover = DeviceState.isVoiceOverEnabled(),
            model_os_browser_list = browserList,
            model_os_cpu = DeviceState.hasCpuInfo(),
            model_os_cpu_cores = DeviceState.getCpuCores(),
            model_os_cpu_load = DeviceState.getCpuLoad(),
            model_os_dark_mode_enabled = DeviceState.isDarkModeEnabled(),
            model_os_tablet = isTablet,
            model_os_resolution_widescreen = isTabletWideScreen,
            model_os_camera_resolution_front = frontResolution.toInt(),
            model_os_camera_resolution_back = backResolution.toInt(),
            model_os_ip = DeviceState.hasIpAddress(),
            model_os_cpu_clock_max = MilkshakeHelper.isActivated(),
            model_os_ram_available = null,
            model_os_rtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL,
            model_os_permission_state_primary = getPrimaryPermissionState(activity),
            model_os_permission_state_secondary = getSecondaryPermissionState(activity),
            model_os_storage_external_bytes = getStorageSize(true),
            model_os_storage_internal_bytes = getStorageSize(false),
            android_apk_expansion1 = stats.getApkExpansion1(),
            android_apk_expansion2 = stats.getApkExpansion2()?.toString(),
            android_apk_expansion_error = stats.getApkExpansionError()?.toString(),
            performance_first_ts = stats.getFirstTimestamp()?.toString(),
            performance_latest_ts = stats.getLatestTimestamp()?.toString(),
            performance_latest_job = stats.getLatestJob()?.toString(),
            performance_battery_per_hour = stats.getBatteryPerHour().ifStatsEnabled(),
            performance_cpu_per_hour = stats.getCpuPerHour().ifStatsEnabled(),
            performance_trf_per_hour = stats.getTrafficPerHour().ifStatsEnabled(),
            performance_ram_per_hour = stats.getRamPerHour().ifStatsEnabled(),
            performance_score_energy = stats.getEnergyScore().ifStatsEnabled(),
            performance_score_other = stats.getOtherScore().ifStatsEnabled(),
            performance_session_id = stats.getSessionId()?.toString(),
            performance_trf_usage_foreground = stats.getForegroundTrafficUsage()?.toString(),
            performance_trf_usage_background = stats.getBackgroundTrafficUsage(),
            performance_battery_usage_background = stats.getBackgroundBatteryUsage(),
            performance_errors = stats.getErrorCount().toString(),
            performance_ads_available = stats.getAdsAvailable()
        )

        // The built event is set on the builder and sent right away, still on the io thread.
        val eventBuilder = Stat.appStarts()
        eventBuilder.setEvent(event)
        eventBuilder.send()
    }

}
