package com.vk.auth

import android.content.Context
import android.os.Bundle
import com.vk.auth.main.SignUpConfig
import com.vk.auth.main.SignUpModel
import com.vk.auth.main.SignUpRouter
import com.vk.auth.main.TrustedHashProvider
import com.vk.auth.main.UsersStore

/** The sign-in flow's model and router; no users store or trusted hashes unless a subclass gives them. */
abstract class DefaultSignUpConfig<M : SignUpModel, R : SignUpRouter>(
    context: Context,
    bundle: Bundle?,
    val model: M,
    override val router: R
) : SignUpConfig {
    /**
     * Null unless a subclass overrides them; context and bundle are taken but not stored here.
     */
    override val usersStore: UsersStore? get() = null
    override val trustedHashProvider: TrustedHashProvider? get() = null
}
