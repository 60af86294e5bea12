/*
 * Builds token requests, runs them through an AuthModel and attaches shared result handling.
 * requestToken sends credentials from a VkAuthState, while requestTokenByExchange trades an
 * existing access token. Both pass the resulting Observable to attachResultHandlers. There,
 * AuthResultConsumer first stores each AuthResult, and AuthResultMapper then converts it, so
 * storage happens before subscribers see the mapped value.
 */
package com.vk.auth

import android.content.Context
import com.vk.auth.api.commands.AuthByExchangeTokenCommand
import com.vk.auth.api.commands.AuthCommand
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.AuthModel
import com.vk.auth.main.AuthStateTransformer
import com.vk.auth.main.TrustedHashProvider
import com.vk.auth.main.UsersStore
import com.vk.auth.main.VkAuthState
import io.reactivex.Observable

object AuthHelper {

    fun isVkPackage(context: Context): Boolean {
        return hasVkPackageName(context)
    }

    /**
     * Returns true for exactly two fixed package names and false for every other package.
     */
    private fun hasVkPackageName(context: Context): Boolean {
        val packageName = context.packageName
        if (packageName != "com.vtosters.lite") {
            return packageName == "com.vk.im"
        }
        return true
    }

    fun requestToken(
        ctx: Context,
        model: AuthModel,
        authState: VkAuthState,
        usersStore: UsersStore?,
        trustedHashProvider: TrustedHashProvider?,
        authStateTransformer: AuthStateTransformer?
    ): Observable<AuthResult> {
        val context = ctx.applicationContext
        // The transformer runs before the trusted hash is looked up and the command is built, so
        // any change it makes to authState is seen by both.
        authStateTransformer?.transform(authState)
        val hash = if (trustedHashProvider == null) null else trustedHashProvider.getTrustedHash(context, authState)
        // The token endpoint is built from model.authHost.
        val command = AuthCommand(
            authState,
            "https://" + model.authHost + "/token",
            hash,
            model.appId,
            model.lang,
            model.extraAuthParams
        )
        val sourceRequest = model.execute(command)
        return attachResultHandlers(sourceRequest, context, model, usersStore, authState, trustedHashProvider)
    }

    fun requestTokenByExchange(
        ctx: Context,
        model: AuthModel,
        accessToken: String?,
        userId: Int,
        usersStore: UsersStore? = null
    ): Observable<AuthResult> {
        val sourceRequest = model.execute(
            AuthByExchangeTokenCommand(model.exchangeParams, userId, accessToken, model.appId)
        )
        val context = ctx.applicationContext
        // No authState or hash provider is passed here, so the consumer never saves a trusted hash
        // for exchange results.
        return attachResultHandlers(sourceRequest, context, model, usersStore)
    }

    private fun attachResultHandlers(
        sourceRequest: Observable<AuthResult>,
        context: Context,
        model: AuthModel,
        usersStore: UsersStore?,
        authState: VkAuthState? = null,
        trustedHashProvider: TrustedHashProvider? = null
    ): Observable<AuthResult> {
        return sourceRequest
            .doOnNext(AuthResultConsumer(authState, trustedHashProvider, context))
            .map(AuthResultMapper(model, usersStore, context))
    }
}
