/*
 * Calls auth.validatePhone with the validation sid, phone, voice flag and client credentials, and
 * maps the answer to a ValidatePhoneResult.
 */
package com.vk.auth.api.commands

import com.vk.auth.api.ApiCommand
import com.vk.auth.api.VKAuthApiManager
import com.vk.auth.api.models.ValidatePhoneResult

/** Asks for a code to be sent to the phone; a null phone validates the account's own number. */
class ValidatePhoneCommand(
    private val sid: String?,
    private val phone: String?,
    private val voice: Boolean,
    private val clientId: String,
    private val clientSecret: String?,
    private val libverifyInfo: String?
) : ApiCommand<ValidatePhoneResult>() {

    override fun onExecute(manager: VKAuthApiManager): ValidatePhoneResult {
        // The voice flag is sent as "1" or "0". A null sid, phone, secret or libverify info is
        // passed through as a null map value.
        val json = manager.callMethod(
            "auth.validatePhone",
            mapOf(
                "sid" to sid, "phone" to phone, "voice" to if (voice) "1" else "0",
                "client_id" to clientId, "client_secret" to clientSecret, "libverify_info" to libverifyInfo
            )
        )
        // sid is required, and getString throws if it is missing. The other fields default to
        // false, an empty string or 0 when absent.
        return ValidatePhoneResult(
            json.getString("sid"),
            json.optBoolean("libverify_support"),
            json.optString("validation_type"),
            json.optInt("delay"),
            json.optInt("code_length")
        )
    }
}
