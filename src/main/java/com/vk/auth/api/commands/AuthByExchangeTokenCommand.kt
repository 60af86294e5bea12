/*
 * Builds the auth.exchangeToken call from the saved token, user id and app id, plus the model's
 * exchange parameters. A successful answer becomes the result; otherwise the manager's auth error
 * for that answer is thrown.
 */
package com.vk.auth.api.commands

import com.vk.auth.api.ApiCommand
import com.vk.auth.api.VKAuthApiManager
import com.vk.auth.api.models.AuthAnswer
import com.vk.auth.api.models.AuthResult

/** Exchanges a saved user's token for a new session of this app. */
class AuthByExchangeTokenCommand(
    private val exchangeParams: Map<String, String>?,
    private val userId: Int,
    private val accessToken: String?,
    private val appId: Int
) : ApiCommand<AuthResult>() {

    override fun onExecute(manager: VKAuthApiManager): AuthResult {
        val params = LinkedHashMap<String, String?>()
        params["exchange_token"] = accessToken
        params["user_id"] = userId.toString()
        params["client_id"] = appId.toString()
        // Exchange parameters go in last, so any key they share with the three above replaces it.
        exchangeParams?.let { params.putAll(it) }
        val answer = AuthAnswer.parse(manager.callMethod("auth.exchangeToken", params))
        return AuthCommandHelper.INSTANCE.toAuthResult(answer, true, null) ?: throw manager.authError(answer)
    }
}
