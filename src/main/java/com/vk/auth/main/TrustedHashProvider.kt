/*
 * Reads and stores the trusted hash for an auth state, given a context.
 */
package com.vk.auth.main

import android.content.Context

interface TrustedHashProvider {
    fun getTrustedHash(context: Context, authState: VkAuthState): String?

    fun saveTrustedHash(context: Context, authState: VkAuthState, trustedHash: String)
}
