/*
 * Checks VideoRecordingTimerView: it starts at "00:00:00" with a leading drawable and shows
 * elapsed milliseconds as hours:minutes:seconds.
 */
package com.vk.cameraui.widgets

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoRecordingTimerViewTest {

    @Test
    fun showsElapsedTimeAfterTheRedDot() {
        val view = VideoRecordingTimerView(RuntimeEnvironment.getApplication())
        assertEquals("00:00:00", view.text.toString())
        assertNotNull(view.compoundDrawablesRelative[0])
        // 10,000,999 ms drops its 999 ms to give 10,000 s, which is 2 h 46 min 40 s. 90,000,000 ms
        // is 25 h, so hours do not wrap at 24.
        view.setElapsedTime(10_000_999)
        assertEquals("02:46:40", view.text.toString())
        view.setElapsedTime(90_000_000)
        assertEquals("25:00:00", view.text.toString())
    }
}
