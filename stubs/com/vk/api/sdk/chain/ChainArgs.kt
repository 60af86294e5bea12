// Stand-in for the API library's retry arguments (com.vk.api.sdk.chain, not served): a captcha answer to send
// again with a call.
package com.vk.api.sdk.chain

class ChainArgs(private val captchaSid: String? = null, private val captchaKey: String? = null) {
    fun hasCaptchaAnswer() = captchaSid != null && captchaKey != null

    fun captchaSid() = captchaSid

    fun captchaKey() = captchaKey
}
