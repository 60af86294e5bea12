/*
 * Checks the app-start event sent to LocalApiServer. The first foreground sends one cold start
 * with the saved storage sizes, geo state, theme and screen size. After a simulated day, only
 * daily reports follow.
 */
package com.vk.analytics.reporters

import android.app.Activity
import android.os.Looper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.metrics.reporters.PerformanceReporter
import com.vk.stat.Stat
import localserver.LocalApiServer
import localserver.statEvents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartReporterTest {

    /**
     * Polls up to 400 times, 25 ms apart (about 10 s), running main looper tasks each time; a
     * timeout returns silently and leaves failure to the asserts.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun theAppStartIsReportedOnceAndThenDaily() {
        // The reporter and the monitor are process-wide objects: forget what earlier tests started.
        AppStartReporter::class.java.getDeclaredField("started").apply { isAccessible = true }.setBoolean(null, false)
        PerformanceReporter.getMonitor().stop()
        val server = LocalApiServer.start()
        try {
            // Saved before the activity starts so the cold event carries them; both values exceed
            // Int range, hence getLong below.
            AppStartReporter.saveStorageSizes(5_000_000_000L, 3_000_000_000L)
            val activity = Robolectric.buildActivity(Activity::class.java).setup()
            idleUntil { PerformanceReporter.getStats().getSessionId() != null }
            // single() fails unless exactly one event has arrived by then.
            val cold = server.statEvents.single()
            assertEquals("type_app_starts", cold.getString("type"))
            assertEquals("cold", cold.getString("start_interval"))
            assertEquals("springboard", cold.getString("start_method"))
            assertEquals(5_000_000_000L, cold.getLong("model_os_storage_external_bytes"))
            assertEquals(3_000_000_000L, cold.getLong("model_os_storage_internal_bytes"))
            assertEquals("denied", cold.getString("model_os_geo_state"))
            assertEquals(VKThemeHelper.getCurrentTheme().themeName, cold.getString("app_theme"))
            assertTrue(cold.getInt("model_os_resolution_height") >= cold.getInt("model_os_resolution_width"))

            // Backgrounds and foregrounds the activity, then runs a day of looper time so the
            // daily timer fires; the short sleep lets late events land.
            activity.pause().stop().start().resume()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(24))
            idleUntil { server.statEvents.size > 1 }
            Thread.sleep(200)
            // No second cold start; daily reports follow (timers of earlier tests' activities may add more).
            val intervals = server.statEvents.map { it.getString("start_interval") }
            assertEquals(listOf("cold"), intervals.filter { it == "cold" })
            assertTrue(intervals.size > 1 && intervals.drop(1).all { it == "daily" })
        } finally {
            // Runs even when an assert fails, so no server or endpoint is left for later tests.
            server.close()
            Stat.endpoint = null
        }
    }
}
