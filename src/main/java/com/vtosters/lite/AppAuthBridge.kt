/*
 * Caches the session's user id, token and secret from the API library in fields. refresh reloads
 * them; it runs at construction, after setCredentials and whenever a caller asks. Everything else
 * lives in one preferences file: booleans under "flag.<name>" and integers under
 * "<section>.<name>". section() and getDetails split these back into maps by prefix. isAuthorized
 * and isActive both mean a positive cached user id.
 */
package com.vtosters.lite

import android.content.Context
import android.os.Bundle
import com.vk.api.sdk.VK
import com.vk.bridges.AuthBridgeApi
import com.vk.bridges.AuthBridgeConfig
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.account.AudioAdConfig

/**
 * The signed-in account: the session that the API library keeps, and the account's flags and
 * settings (by section) kept in SharedPreferences.
 */
class AppAuthBridge(context: Context) : AuthBridgeApi {
    private val context = context.applicationContext
    private val prefs = context.getSharedPreferences("auth_bridge", Context.MODE_PRIVATE)
    private var userId = 0
    private var accessToken = ""
    private var secret = ""

    /**
     * Runs after context and prefs are assigned, since Kotlin initializes properties and init
     * blocks in declaration order.
     */
    init {
        refresh()
    }

    override fun refresh() {
        userId = VK.getUserId(context)
        // An absent token or secret becomes an empty string, so the cached fields are never null.
        accessToken = VK.getAccessToken(context).orEmpty()
        secret = VK.getSecret(context).orEmpty()
    }

    override fun launch(fragmentImpl: FragmentImpl, code: Int, name: String, value: String) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        fragmentImpl.startActivityForResult(intent.putExtra(name, value), code)
    }

    override fun setFlag(name: String, flag: Boolean) {
        prefs.edit().putBoolean("flag.$name", flag).apply()
    }

    override fun setCredentials(accessToken: String, secret: String) {
        // Saved under the currently cached user id; refresh then reloads the fields from what was
        // stored.
        VK.saveAccessToken(context, userId, accessToken, secret, false)
        refresh()
    }

    override fun update(section: String, name: String, value: Int) {
        prefs.edit().putInt("$section.$name", value).apply()
    }

    private fun section(section: String): Map<String, Int> = prefs.all
        .filterKeys { it.startsWith("$section.") }
        .map { it.key.removePrefix("$section.") to it.value as Int }.toMap()

    /**
     * Parses as (permissions and value) == value, so every bit of value must be set. Permissions 6
     * allows 2 but not 3. A missing entry counts as 0, and value 0 is always allowed.
     */
    override fun isAllowed(value: Int): Boolean = (section("account")["permissions"] ?: 0) and value == value

    override fun isAuthorized(): Boolean = userId > 0

    override fun isCurrentUser(id: Int): Boolean = userId == id

    override fun getUserId(): Int = userId

    override fun getAuthConfig(): AuthBridgeConfig {
        val audio = section("audio")
        // Missing flags compare unequal to 1 and read as false; a missing port is 0.
        return AuthBridgeConfig(audio["use_auth_flag"] == 1, audio["auth_port"] ?: 0, audio["use_stream"] == 1)
    }

    override fun getProfilerConfig(): Map<String, Int> = section("profiler")

    override fun getAudioAdConfig(): AudioAdConfig = AudioAdConfig()

    override fun getInfo(): Map<String, Int> = section("info")

    override fun getDetails(): Map<String, Boolean> = prefs.all
        .filterKeys { it.startsWith("flag.") }
        .map { it.key.removePrefix("flag.") to it.value as Boolean }.toMap()

    override fun getAccount(): Bundle = Bundle().apply {
        putInt("user_id", userId)
        putString("access_token", accessToken)
        putString("secret", secret)
    }

    override fun isActive(): Boolean = isAuthorized()

    override fun getVideoConfig(): Map<String, Int> = section("video")

    override fun getAccessToken(): String = accessToken

    override fun getSecret(): String = secret
}
