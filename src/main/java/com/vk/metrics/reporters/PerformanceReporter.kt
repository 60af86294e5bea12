/*
 * One shared Monitor holds the start Sample, and getStats pairs it with a fresh Sample taken now.
 * Between start() and stop() the Stats getters derive rates and totals from the two samples; after
 * stop(), or before any start(), the getters that depend on the start return null. Monitor's
 * methods are synchronized, so start, stop and stats can be called from different threads.
 */
package com.vk.metrics.reporters

import android.content.Context
import android.net.TrafficStats
import android.os.BatteryManager
import android.os.Process
import android.os.SystemClock
import com.vk.core.util.AppContextHolder

/**
 * Measures the app between the monitor's start and now: process CPU time, traffic, memory and
 * battery level. Figures that nothing here measures are null.
 */
object PerformanceReporter {

    private val monitor = Monitor()

    @JvmStatic
    fun getMonitor() = monitor

    @JvmStatic
    fun getStats() = monitor.stats()

    /**
     * Every default argument reads a system counter when the Sample is built, so Sample() is a
     * snapshot of that moment.
     */
    internal class Sample(
        val time: Long = System.currentTimeMillis(),
        val elapsed: Long = SystemClock.elapsedRealtime(),
        val cpu: Long = Process.getElapsedCpuTime(),
        val traffic: Long = TrafficStats.getUidRxBytes(Process.myUid()) + TrafficStats.getUidTxBytes(Process.myUid()),
        val battery: Int = (AppContextHolder.context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    )

    class Monitor {
        private var start: Sample? = null
        // Counts start() calls for the life of the process; stop() leaves it unchanged.
        private var sessions = 0

        @Synchronized
        fun start() {
            start = Sample()
            sessions++
        }

        @Synchronized
        fun stop() {
            start = null
        }

        @Synchronized
        fun stats() = Stats(start, Sample(), sessions)
    }

    class Stats internal constructor(private val start: Sample?, private val now: Sample, private val session: Int) {

        private fun perHour(value: (Sample) -> Long): Int? {
            // Elapsed realtime is in milliseconds, so 1,800,000 ms gives 0.5 hours; CPU time going
            // from 0 to 900 ms then yields 1800.
            val hours = (now.elapsed - (start ?: return null).elapsed) / 3_600_000.0
            return if (hours > 0) ((value(now) - value(start)) / hours).toInt() else null
        }

        private fun obb(prefix: String) =
            AppContextHolder.context.obbDir?.list()?.firstOrNull { it.startsWith(prefix) && it.endsWith(".obb") }

        fun getApkExpansion1(): String? = obb("main.")
        fun getApkExpansion2(): String? = obb("patch.")
        fun getApkExpansionError(): String? = null
        fun getFirstTimestamp(): Long? = start?.time
        fun getLatestTimestamp(): Long? = start?.let { now.time }
        fun getLatestJob(): String? = null
        /**
         * The battery level is negated so that a drop from 80 to 78 over one hour reads as 2.
         */
        fun getBatteryPerHour(): Int? = perHour { -it.battery.toLong() }
        fun getCpuPerHour(): Int? = perHour { it.cpu }
        /**
         * Traffic bytes are divided by 1024 before the rate is taken.
         */
        fun getTrafficPerHour(): Int? = perHour { it.traffic / 1024 }
        /**
         * Heap in use now, in MiB (bytes shifted right by 20), rather than a rate; null without a
         * start.
         */
        fun getRamPerHour(): Int? = start?.let { ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) shr 20).toInt() }
        fun getEnergyScore(): Int? = null
        fun getOtherScore(): Int? = null
        fun getSessionId(): Int? = start?.let { session }
        fun getForegroundTrafficUsage(): Long? = start?.let { now.traffic - it.traffic }
        fun getBackgroundTrafficUsage(): Long? = null
        fun getBackgroundBatteryUsage(): Int? = null
        fun getErrorCount(): Int = 0
        fun getAdsAvailable(): Boolean? = null
    }
}
