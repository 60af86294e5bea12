// Stand-in for the API library's entry object (com.vk.api.sdk, not served): keeps the signed-in session in the
// app's SharedPreferences.
package com.vk.api.sdk

import android.content.Context

object VK {
    private const val PREFS = "vk_api_session"

    @JvmStatic
    fun saveAccessToken(context: Context, userId: Int, accessToken: String, secret: String?, updateSession: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putInt("user_id", userId)
            .putString("access_token", accessToken)
            .putString("secret", secret)
            .putBoolean("update_session", updateSession)
            .apply()
    }

    @JvmStatic
    fun getAccessToken(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("access_token", null)

    @JvmStatic
    fun getUserId(context: Context): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("user_id", 0)

    @JvmStatic
    fun getSecret(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("secret", null)
}
