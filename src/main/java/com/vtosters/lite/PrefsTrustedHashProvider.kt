/*
 * Stores one hash per login in the auth_trusted_hash preferences of the context passed to each
 * call. Saving again for a login overwrites it, an unseen login reads as null, and a null login
 * writes nothing.
 */
package com.vtosters.lite

import android.content.Context
import com.vk.auth.main.TrustedHashProvider
import com.vk.auth.main.VkAuthState

/** Trusted hashes by login; a state without a login has none. */
class PrefsTrustedHashProvider : TrustedHashProvider {
    private fun prefs(context: Context) = context.getSharedPreferences("auth_trusted_hash", Context.MODE_PRIVATE)

    override fun getTrustedHash(context: Context, authState: VkAuthState): String? =
        authState.login?.let { prefs(context).getString(it, null) }

    override fun saveTrustedHash(context: Context, authState: VkAuthState, trustedHash: String) {
        authState.login?.let { prefs(context).edit().putString(it, trustedHash).apply() }
    }
}
