package com.vk.auth.verification.base

import java.io.Serializable
import java.util.concurrent.TimeUnit

/** Where the code check stands: waiting for an SMS since `time`, resend allowed after `delay` ms. */
sealed class CodeState : Serializable {
    /**
     * For Java callers, two arguments leave codeLength at 0.
     */
    class SmsWait @JvmOverloads constructor(val time: Long, val delay: Long, val codeLength: Int = 0) : CodeState()

    companion object {
        /**
         * 60 s in ms, 60000, the same unit as SmsWait.delay.
         */
        val defaultDelay: Long = TimeUnit.SECONDS.toMillis(60)
    }
}
