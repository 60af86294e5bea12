package com.vk.bridges

import android.os.Bundle
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.account.AudioAdConfig

/** The signed-in account as the rest of the app sees it: id, token, secret, flags and settings. */
interface AuthBridgeApi {
    /** Opens the sign-in screen from a fragment for a result, with one extra (`name`, `value`). */
    fun launch(fragmentImpl: FragmentImpl, code: Int, name: String, value: String)

    /**
     * The flags set here are what getDetails returns.
     */
    fun setFlag(name: String, flag: Boolean)

    fun setCredentials(accessToken: String, secret: String)

    /** Stores the setting `name` of `section`. */
    fun update(section: String, name: String, value: Int)

    /** True when the account's permission mask holds every bit of `value`. */
    fun isAllowed(value: Int): Boolean

    fun isAuthorized(): Boolean

    fun isCurrentUser(id: Int): Boolean

    fun getUserId(): Int

    /**
     * The music service's settings; the defaults are all off or zero.
     */
    fun getAuthConfig(): AuthBridgeConfig

    fun getProfilerConfig(): Map<String, Int>

    fun getAudioAdConfig(): AudioAdConfig

    fun getInfo(): Map<String, Int>

    /** The flags set by setFlag. */
    fun getDetails(): Map<String, Boolean>

    fun getAccount(): Bundle

    fun isActive(): Boolean

    /** Reads the session again from the API library's session store, where a sign-in leaves it. */
    fun refresh()

    fun getVideoConfig(): Map<String, Int>

    fun getAccessToken(): String

    fun getSecret(): String
}
