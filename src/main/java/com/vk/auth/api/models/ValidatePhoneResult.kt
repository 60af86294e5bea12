package com.vk.auth.api.models

/** The answer to a phone validation: its sid, how the code is sent, and when it may be asked again. */
class ValidatePhoneResult(
    val sid: String,
    val libverifySupport: Boolean,
    val validationType: String,
    val delay: Int,
    val codeLength: Int
) {
    /** The code entered for this validation, once the user has given it. */
    var code: String? = null

    /**
     * Returns the code property, which is null until set.
     */
    fun code(): String? = code
}
