package com.vk.core.ui.milkshake_activation

import androidx.annotation.ColorInt

/** One step of the activation console. */
sealed class ConsoleStep

data class StepText(val text: CharSequence, val showAsDebug: Boolean) : ConsoleStep()

/** The progress bar at [percentage], holding for [duration] ms. */
data class Step(val percentage: Int, val duration: Long) : ConsoleStep()

data class StepBlinkOn(@ColorInt val color: Int) : ConsoleStep()

data class StepBootloader(val imageRes: Int) : ConsoleStep()

/**
 * Objects: these steps carry no data, so equality is identity.
 */
object StepBlinkOff : ConsoleStep()

object StepCursor : ConsoleStep()

object StepLoadingDataBar : ConsoleStep()

object StepPleaseWait : ConsoleStep()
