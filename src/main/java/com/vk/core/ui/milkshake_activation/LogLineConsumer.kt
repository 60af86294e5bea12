/*
 * Turns text lines into console steps for an RxJava emitter, sleeping a short random time before
 * each emit so the output looks typed. Lines that begin with "#" only switch modes, held in two
 * flags: commit mode pairs lines, start mode highlights each line from its eleventh character on,
 * and any other header returns to plain text. It is called once per line while a file is read, so
 * lines arrive in file order.
 */
package com.vk.core.ui.milkshake_activation

import android.os.SystemClock
import io.reactivex.ObservableEmitter
import kotlin.math.abs

class LogLineConsumer internal constructor(
    private val emitter: ObservableEmitter<ConsoleStep>
) : (String) -> Unit {

    private var commitMode = false
    private var startMode = false
    private var pendingLine: String? = null

    override fun invoke(p1: String) {
        handleLine(p1)
    }

    fun handleLine(rawLine: String) {
        var line = rawLine
        // Once the subscriber has disposed, later lines neither sleep nor emit.
        if (emitter.isDisposed) return
        if (line.startsWith("#")) {
            // "#start_commits" sets commit mode, any other "#start..." header sets start mode, and
            // every other "#" header clears both; header lines never produce a step.
            commitMode = line.startsWith("#start_commits")
            startMode = !commitMode && line.startsWith("#start")
            return
        }
        // A "++" prefix is removed and the line goes out with no wait; otherwise the wait is 80 ms
        // plus abs(random) % 121, e.g. a random 250 gives 80 + 8 = 88 ms.
        val delay = if (line.startsWith("++")) {
            line = line.substring(2)
            0L
        } else {
            80L + abs(StepsHelper.getDefaultRandom().nextLong()) % 121
        }
        val steps = arrayListOf<ConsoleStep>()
        if (commitMode) {
            // Commit lines come in pairs: the first one waits for the second
            val pending = pendingLine
            // The second line of a pair emits the held first line plain, two spaces, then itself
            // formatted, all three after one sleep.
            if (pending != null) {
                steps.add(StepText(StepsHelper.toSpannedText(pending), true))
                steps.add(StepText("  ", false))
                steps.add(StepText(StepsHelper.toSpannedText(StepsHelper.formatLine(line)), true))
                pendingLine = null
            } else {
                pendingLine = line
                return
            }
        } else if (startMode) {
            steps.add(StepText(StepsHelper.toSpannedText(StepsHelper.formatLine(line)), true))
        } else {
            steps.add(StepText(StepsHelper.toSpannedText(line), true))
        }
        // This blocks the thread that subscribed, so the time to read the whole asset grows with
        // its line count.
        SystemClock.sleep(delay)
        for (step in steps) {
            emitter.onNext(step)
        }
    }

}
