package com.vk.auth.internal

import com.vk.auth.main.AuthModel
import com.vk.auth.main.SignUpModel
import com.vk.auth.main.TrustedHashProvider
import com.vk.auth.main.UsersStore

/** The sign-in model, users store and trusted hash provider that the Application gives. */
object AuthLibBridge {
    /**
     * Must be set before any screen reads authModel; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var signUpModel: SignUpModel
    var usersStore: UsersStore? = null
    var trustedHashProvider: TrustedHashProvider? = null

    /**
     * The sign-up model also serves as the auth model.
     */
    fun authModel(): AuthModel = signUpModel
}
