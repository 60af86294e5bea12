/*
 * Receives each sign-in passed to AuthLib.notifyAuth.
 */
package com.vk.auth.main

import com.vk.auth.api.models.AuthResult

interface AuthCallback {
    fun onAuth(authResult: AuthResult)
}
