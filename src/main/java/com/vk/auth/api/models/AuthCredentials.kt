/*
 * The login and optional password a sign-in was made with.
 */
package com.vk.auth.api.models

data class AuthCredentials(val username: String, val password: String?)
