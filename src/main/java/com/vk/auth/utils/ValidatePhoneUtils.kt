package com.vk.auth.utils

import com.vk.auth.api.models.ValidatePhoneResult
import com.vk.auth.verification.base.CodeState
import java.util.concurrent.TimeUnit

object ValidatePhoneUtils {
    /** An SMS wait takes the server's resend delay and code length where it gives them. */
    fun toCodeState(result: ValidatePhoneResult, default: CodeState): CodeState =
        if (default is CodeState.SmsWait && result.delay > 0) {
            // The server gives the delay in seconds and it is kept in ms, so 30 gives 30000. The
            // wait's start time is kept.
            CodeState.SmsWait(default.time, TimeUnit.SECONDS.toMillis(result.delay.toLong()), result.codeLength)
        } else {
            default
        }
}
