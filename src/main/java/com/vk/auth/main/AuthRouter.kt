/*
 * Opens the sign-in screens: login and password, library verification of a phone, or the code
 * check for a validation sid.
 */
package com.vk.auth.main

import com.vk.auth.verification.base.CodeState

interface AuthRouter {
    fun openLoginPass(fromIntent: Boolean, login: String? = null)

    fun openLibVerifyCheck(authState: VkAuthState?, phone: String, login: String, sid: String)

    fun openCheckCode(authState: VkAuthState?, phone: String, sid: String, codeState: CodeState, isAuth: Boolean)
}
