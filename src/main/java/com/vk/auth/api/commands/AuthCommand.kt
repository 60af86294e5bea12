/*
 * Sends the auth state's parameters to the token endpoint URL, together with the app id, language,
 * two-factor support flag and trusted hash. A successful answer becomes an AuthResult that carries
 * the login and password when the state has a login; otherwise the manager's auth error is thrown.
 */
package com.vk.auth.api.commands

import com.vk.auth.api.ApiCommand
import com.vk.auth.api.VKAuthApiManager
import com.vk.auth.api.models.AuthAnswer
import com.vk.auth.api.models.AuthCredentials
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.VkAuthState

/** Asks the token endpoint at `url` for a session for the auth state's credentials. */
class AuthCommand(
    private val authState: VkAuthState,
    private val url: String,
    private val trustedHash: String?,
    private val appId: Int,
    private val lang: String,
    private val extraParams: Map<String, String>?
) : ApiCommand<AuthResult>() {

    override fun onExecute(manager: VKAuthApiManager): AuthResult {
        // Copies the state's parameters so the additions below leave the auth state unchanged.
        // extraParams are put last and override any of these keys.
        val params = LinkedHashMap<String, String?>(authState.getParams())
        params["client_id"] = appId.toString()
        params["2fa_supported"] = "1"
        params["lang"] = lang
        params["trusted_hash"] = trustedHash
        extraParams?.let { params.putAll(it) }
        val answer = AuthAnswer.parse(manager.callUrl(url, params))
        val credentials = authState.login?.let { AuthCredentials(it, authState.getParams()["password"]) }
        return AuthCommandHelper.INSTANCE.toAuthResult(answer, true, credentials)
            ?: throw manager.authError(answer)
    }
}
