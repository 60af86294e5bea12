/*
 * Calls auth.validatePhoneCancel for a validation sid with a reason of cancel or later. The result
 * is true only when the answer's success field is 1.
 */
package com.vk.auth.api.commands

import com.vk.auth.api.ApiCommand
import com.vk.auth.api.VKAuthApiManager

/** Drops a phone validation; true once the server has forgotten it. */
class ValidatePhoneCancelCommand(
    private val sid: String,
    private val reason: Reason,
    private val clientId: String,
    private val clientSecret: String?
) : ApiCommand<Boolean>() {

    override fun onExecute(manager: VKAuthApiManager): Boolean {
        val json = manager.callMethod(
            "auth.validatePhoneCancel",
            mapOf("sid" to sid, "reason" to reason.value, "client_id" to clientId, "client_secret" to clientSecret)
        )
        return json.optInt("success") == 1
    }

    /**
     * Each reason is sent as its lowercase value string.
     */
    enum class Reason(val value: String) {
        CANCEL("cancel"),
        LATER("later")
    }
}
