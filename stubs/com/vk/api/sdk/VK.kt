// Stand-in for the API library's entry point (com.vk.api.sdk.VK): its session store only.
package com.vk.api.sdk

import android.content.Context

object VK {
    private fun prefs(context: Context) = context.getSharedPreferences("vk_sdk_session", Context.MODE_PRIVATE)

    /**
     * Keeps the session in the library's store. `updateSession` asks that the library's running
     * calls switch to it too; this stand-in reads the store at each call, so it has nothing more to do.
     */
    fun saveAccessToken(context: Context, userId: Int, accessToken: String, secret: String?, updateSession: Boolean) {
        prefs(context).edit().putInt("user_id", userId).putString("access_token", accessToken)
            .putString("secret", secret).apply()
    }

    fun getUserId(context: Context): Int = prefs(context).getInt("user_id", 0)

    fun getAccessToken(context: Context): String? = prefs(context).getString("access_token", null)

    fun getSecret(context: Context): String? = prefs(context).getString("secret", null)
}
