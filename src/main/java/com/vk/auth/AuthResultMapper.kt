package com.vk.auth

import android.content.Context
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.AuthModel
import com.vk.auth.main.UsersStore
import io.reactivex.functions.Function

/** Records the signed-in user in the users store, when there is one, and passes the result on. */
internal class AuthResultMapper(
    private val model: AuthModel,
    private val usersStore: UsersStore?,
    private val context: Context
) : Function<AuthResult, AuthResult> {

    /**
     * Saves the user's id and access token as a side effect; the result passes on unchanged, with
     * or without a store.
     */
    override fun apply(authResult: AuthResult): AuthResult {
        usersStore?.saveUser(context, UsersStore.UserEntry(authResult.userId, authResult.accessToken))
        return authResult
    }
}
