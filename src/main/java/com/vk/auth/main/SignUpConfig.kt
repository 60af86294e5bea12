/*
 * The router and optional stores AuthLib hands to the sign-in screens.
 */
package com.vk.auth.main

interface SignUpConfig {
    val router: SignUpRouter
    val usersStore: UsersStore?
    val trustedHashProvider: TrustedHashProvider?
}
