/*
 * Handles each AuthResult for its side effects. It saves a non-blank trusted hash only when an
 * auth state is known, then saves the user id, access token and secret through VK.saveAccessToken.
 */
package com.vk.auth

import android.content.Context
import com.vk.api.sdk.VK
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.TrustedHashProvider
import com.vk.auth.main.VkAuthState
import io.reactivex.functions.Consumer

internal class AuthResultConsumer(
    private val authState: VkAuthState?,
    private val trustedHashProvider: TrustedHashProvider?,
    private val context: Context
) : Consumer<AuthResult> {

    override fun accept(authResult: AuthResult) {
        val trustedHash = authResult.trustedHash
        if (!trustedHash.isNullOrBlank() && authState != null) {
            trustedHashProvider?.saveTrustedHash(context, authState, trustedHash)
        }
        // updateSession is false only when the running app has one of the two package names
        // AuthHelper recognises.
        val updateSession = !AuthHelper.isVkPackage(context)
        VK.saveAccessToken(
            context,
            authResult.userId,
            authResult.accessToken,
            authResult.secret,
            updateSession
        )
    }
}
