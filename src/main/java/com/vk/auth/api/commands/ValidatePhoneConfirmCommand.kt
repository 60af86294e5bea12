/*
 * Calls auth.validatePhoneConfirm with the validation sid, the code, an optional email and names,
 * and the client credentials. Returns the sid and phone the server confirmed.
 */
package com.vk.auth.api.commands

import com.vk.auth.api.ApiCommand
import com.vk.auth.api.VKAuthApiManager
import com.vk.auth.api.models.ConfirmPhoneResponse

/** Confirms the phone of a validation (`sid`) with the code that was sent to it. */
class ValidatePhoneConfirmCommand(
    private val sid: String,
    private val code: String?,
    private val email: String?,
    private val firstName: String?,
    private val lastName: String?,
    private val clientId: String,
    private val clientSecret: String?
) : ApiCommand<ConfirmPhoneResponse>() {

    override fun onExecute(manager: VKAuthApiManager): ConfirmPhoneResponse {
        val json = manager.callMethod(
            "auth.validatePhoneConfirm",
            mapOf(
                "sid" to sid, "code" to code, "email" to email, "first_name" to firstName,
                "last_name" to lastName, "client_id" to clientId, "client_secret" to clientSecret
            )
        )
        // Both fields are read with getString, so an answer without sid or phone throws a
        // JSONException instead of returning.
        return ConfirmPhoneResponse(json.getString("sid"), json.getString("phone"))
    }
}
