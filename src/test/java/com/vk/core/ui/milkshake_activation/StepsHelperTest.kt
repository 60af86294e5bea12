/*
 * Builds the activation console steps from the named log and runs them on a TestScheduler
 * installed as the computation scheduler. A one-minute virtual advance therefore emits every timed
 * step without real waiting. The checks expect the bootloader step first, the wait step last and
 * some sample log lines, and they expect percentages that never decrease and end at 100.
 */
package com.vk.core.ui.milkshake_activation

import core.ui.res.ResIds
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StepsHelperTest {

    /**
     * Restores the default scheduler handlers so the TestScheduler does not leak into other tests.
     */
    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    @Test
    fun activationStepsPrintTheLogAndEndWithFullProgress() {
        val scheduler = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        val steps = ArrayList<ConsoleStep>()
        StepsHelper.buildActivationSteps(RuntimeEnvironment.getApplication(), "milkshake_activation.log", "milk")
            .subscribe { steps.add(it) }
        scheduler.advanceTimeBy(1, TimeUnit.MINUTES)

        assertEquals(StepBootloader(ResIds.bootloader), steps.first())
        assertEquals(StepPleaseWait, steps.last())
        val texts = steps.filterIsInstance<StepText>().map { it.text.toString() }
        assertTrue(texts.contains("[00:00:01] display.........ok"))
        assertTrue(texts.contains("[00:00:02] themes..........ok"))
        val commit = texts.indexOf("3f2a91c7 milkshake")
        // Fixes the order after the commit line: a blank spacer first, then the palette line.
        assertEquals(listOf("  ", "[00:00:03] palette.........ok"), texts.subList(commit + 1, commit + 3))
        val progress = steps.filterIsInstance<Step>().map { it.percentage }
        assertEquals(progress.sorted(), progress)
        assertEquals(100, progress.last())
    }
}
