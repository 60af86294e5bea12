/*
 * Checks WorkerThread with Robolectric: posted runnables run on the worker's own thread, delayed
 * runnables wait for the shadow clock, and runnables that are removed or interrupted are not
 * expected to run.
 */
package com.vk.core.concurrent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WorkerThreadTest {

    @Test
    fun runsPostedWorkOnItsThreadAfterTheDelayUnlessRemoved() {
        val worker = WorkerThread("worker")
        val ran = LinkedBlockingQueue<String>()
        worker.post(Runnable { ran.add(Thread.currentThread().name) }, 0)
        assertEquals("worker", ran.poll(5, TimeUnit.SECONDS))

        val delayed = Runnable { ran.add("delayed") }
        worker.post(delayed, 1000)
        advance(worker, 999)
        assertNull(ran.poll())
        advance(worker, 1)
        assertEquals("delayed", ran.poll(5, TimeUnit.SECONDS))

        worker.post(delayed, 1000)
        worker.removeCallback(delayed)
        advance(worker, 2000)
        assertNull(ran.poll())

        worker.post(delayed, 1000)
        // After interrupt, the clock is advanced without idling the looper, and join waits up to
        // five seconds for the thread to end, so the pending runnable is expected never to run.
        worker.interrupt()
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000))
        worker.join(5000)
        assertNull(ran.poll())
    }

    /**
     * Moves the shadow clock forward, then drains the worker's looper, so delayed work runs only
     * once its whole delay has passed: 999 ms of a 1000 ms delay leaves the queue empty.
     */
    private fun advance(worker: WorkerThread, ms: Long) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
        shadowOf(worker.looper).idle()
    }
}
