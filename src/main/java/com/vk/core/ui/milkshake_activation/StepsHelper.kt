/*
 * Builds the scripted activation console as one Observable of ConsoleStep values: bootloader art,
 * init text, blinking pulses, debug info, the lines of an asset file and a progress bar. Each part
 * is its own Observable, and Observable.concat subscribes to them one at a time, so a part's timer
 * starts only when the part before it completes, and list order is screen order. It also supplies
 * the HTML helpers and the shared random source used by LogLineConsumer and ProgressEmitter.
 */
package com.vk.core.ui.milkshake_activation

import android.content.Context
import android.content.res.AssetManager
import android.os.Build
import android.text.Html
import androidx.annotation.ColorInt
import core.ui.res.ColorIds
import core.ui.res.ResIds
import com.vk.core.util.color
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlin.random.Random

object StepsHelper {

    /**
     * The default instance of kotlin.random.Random, shared by both emitters through
     * getDefaultRandom.
     */
    private val defaultRandom = Random

    private val systemVersion: String
        get() = Build.VERSION.RELEASE

    private val appLabel: String
        get() = "VK App "

    fun buildActivationSteps(
        context: Context,
        testingModuleAsset: String,
        theme: String
    ): Observable<ConsoleStep> {
        val steps = arrayListOf<Observable<ConsoleStep>>()

        // Resolved once and reused for every blink pulse in the sequence.
        val colorFade = context.color(ColorIds.white_opacity40)

        steps.add(delayStep(StepBootloader(ResIds.bootloader), 700))
        steps.add(delayText("> init \"<font color=\"#fb733e\">$theme</font>\" ", 300))
        steps.add(createColorIntervalSteps(colorFade, 1))
        steps.add(delayStep(StepCursor, 100))
        steps.add(delayText("<br>Waiting for device. "))
        steps.add(createColorIntervalSteps(colorFade, 1))
        steps.add(delayStep(StepCursor, 100))
        steps.add(delayText("<br>DEBUG INFORMATION:", showAsDebug = true))
        steps.add(delayText("App version: $appLabel", showAsDebug = true))
        steps.add(delayText("System version: $systemVersion", showAsDebug = true))
        steps.add(delayText("<br>Processing testing module. ", 500))
        steps.add(createColorIntervalSteps(colorFade, 2))
        steps.add(delayStep(StepCursor, 100))
        steps.add(loadAssetSteps(context.assets, testingModuleAsset))
        steps.add(delayStep(StepLoadingDataBar, 500))
        steps.add(createProgressSteps())
        steps.add(delayStep(StepPleaseWait, 100))
        return Observable.concat(steps)
    }

    private fun createColorIntervalSteps(@ColorInt color: Int, seconds: Int = 1): Observable<ConsoleStep> {
        val initialDelay = 100L
        // Emits 2 * seconds values, the first after 100 ms and then one every 300 ms; even indices
        // switch the blink on and odd ones off, so seconds = 2 gives on, off, on, off ending at
        // 100 + 3 * 300 = 1000 ms.
        return Observable.intervalRange(0, 2 * seconds.toLong(), initialDelay, 300, TimeUnit.MILLISECONDS)
            .map { if (it % 2 == 0L) StepBlinkOn(color) else StepBlinkOff }
    }

    private fun loadAssetSteps(assets: AssetManager, assetFileName: String): Observable<ConsoleStep> {
        // The block runs at subscription; if open or reading throws, Observable.create passes the
        // exception to the subscriber as an error and the rest of the sequence is not shown.
        return Observable.create<ConsoleStep> { emitter ->
            // Every line of the asset is turned into console steps
            val lineConsumer = LogLineConsumer(emitter)
            // useLines reads lazily and closes the reader when the lines are done or an exception
            // leaves the block.
            assets.open(assetFileName).bufferedReader().useLines { lines -> lines.forEach(lineConsumer) }
            emitter.onComplete()
        }
    }

    private fun delayStep(step: ConsoleStep, delay: Long): Observable<ConsoleStep> {
        // Emits the given step once after the delay, then completes.
        return Observable.timer(delay, TimeUnit.MILLISECONDS).map { step }
    }

    private fun delayText(text: String, delay: Long = 0, showAsDebug: Boolean = false): Observable<ConsoleStep> {
        // Even with the default 0 delay the text goes through a timer, so it arrives on RxJava's
        // computation scheduler rather than straight away.
        return Observable.timer(delay, TimeUnit.MILLISECONDS).map { StepText(toSpannedText(text), showAsDebug) }
    }

    private fun createProgressSteps(): Observable<ConsoleStep> {
        return Observable.create(ProgressEmitter)
    }

    internal fun formatLine(line: String) =
        line.substring(0, 10) + line.substring(10).wrapInGreenFont()

    internal fun toSpannedText(s: String): CharSequence = Html.fromHtml(s)

    private fun String.wrapInGreenFont() = "<font color=\"#20da89\">$this</font>"

    fun getDefaultRandom() = defaultRandom
}
