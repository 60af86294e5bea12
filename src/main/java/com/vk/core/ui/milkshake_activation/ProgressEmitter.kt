/*
 * Emits a simulated progress sequence of Step items for the activation console, using blocking
 * sleeps on the subscribing thread.
 */
package com.vk.core.ui.milkshake_activation

import android.os.SystemClock
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.math.abs
import kotlin.math.min

internal object ProgressEmitter : ObservableOnSubscribe<ConsoleStep> {
    @Throws(Exception::class)
    override fun subscribe(emitter: ObservableEmitter<ConsoleStep>) {
        val progressRange = 50..100
        var currentTotal = progressRange.first
        for (index in 0 until 8) {
            if (emitter.isDisposed) break
            currentTotal += abs(StepsHelper.getDefaultRandom().nextInt()) % 21
            // Forcing 100 on the eighth pass makes the loop end at 100 even when the random steps
            // are small, and min caps an earlier overshoot, e.g. 95 + 18 = 113 is shown as 100.
            if (index == 7) currentTotal = progressRange.last
            val percentage = min(currentTotal, progressRange.last)
            val delay = 200 + abs(StepsHelper.getDefaultRandom().nextLong()) % 300
            val finishTime = 500L
            SystemClock.sleep(delay)
            // A sleep of 200 to 499 ms gives a second value from 301 down to 1.
            emitter.onNext(Step(percentage, finishTime - delay))
            if (percentage >= progressRange.last) {
                break
            }
        }
        // Called after the loop, whether it ended at 100 or by disposal.
        emitter.onComplete()
    }
}
