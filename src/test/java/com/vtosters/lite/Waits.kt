package com.vtosters.lite

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, letting the app's background threads catch up; fails after 5 s. */
fun waitForMain(done: () -> Boolean) {
    // 500 tries with a 10 ms sleep each give about 5 s, plus idle time.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}
