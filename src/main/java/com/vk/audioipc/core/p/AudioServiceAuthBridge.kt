/*
 * Wraps another AuthBridgeApi and passes most calls straight to it. It keeps its own user id,
 * credentials, auth config and audio ad config, which are set from outside. The auth config starts
 * as a copy of the delegate's, and each setter replaces it with a new copy, so the changes never
 * reach the delegate. Credentials are also pushed into the global ApiConfig.
 */
package com.vk.audioipc.core.p

import com.vk.api.base.ApiConfig
import com.vk.bridges.AuthBridgeApi
import com.vk.bridges.AuthBridgeConfig
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.account.AudioAdConfig

class AudioServiceAuthBridge(private val delegate: AuthBridgeApi) : AuthBridgeApi {
    /**
     * -1 marks no user; isAuthorized needs a positive id, so 0 and negative values count as
     * unauthorized.
     */
    private var userId: Int = -1
    private var accessToken: String = "-1"
    private var secret: String = "-1"
    /**
     * Copied once at construction, so later changes in the delegate's config are not seen here.
     */
    private var authConfig: AuthBridgeConfig =
        delegate.getAuthConfig().copy()

    override fun launch(fragmentImpl: FragmentImpl, code: Int, first: String, second: String) {
        delegate.launch(fragmentImpl, code, first, second)
    }

    override fun setFlag(name: String, flag: Boolean) {
        delegate.setFlag(name, flag)
    }

    override fun setCredentials(accessToken: String,
                                secret: String) {
        this.accessToken = accessToken
        this.secret = secret

        // Also sets the process-wide ApiConfig, so API requests made afterwards carry these
        // credentials.
        ApiConfig.instance.setCredentials(accessToken, secret)
    }

    override fun update(first: String, second: String, value: Int) = delegate.update(first, second, value)

    override fun isAllowed(value: Int): Boolean {
        return delegate.isAllowed(value)
    }

    /**
     * Answers from the locally set userId only, not from the delegate.
     */
    override fun isAuthorized() = (userId > 0)

    override fun isCurrentUser(id: Int) = (userId == id)

    override fun getUserId() = userId

    override fun getAuthConfig() = authConfig

    override fun getProfilerConfig() = delegate.getProfilerConfig()

    override fun getAudioAdConfig() = audioAdConfig

    override fun getInfo() = delegate.getInfo()

    override fun getDetails() = delegate.getDetails()

    override fun getAccount() = delegate.getAccount()

    override fun isActive() = delegate.isActive()

    override fun refresh() = delegate.refresh()

    override fun getVideoConfig() = delegate.getVideoConfig()

    private var audioAdConfig: AudioAdConfig =
        AudioAdConfig()

    fun setAuthFlag(useAuthFlag: Boolean) {
        // copy keeps every other field of the current config and changes only useAuthFlag.
        authConfig =
            getAuthConfig().copy(
                useAuthFlag = useAuthFlag
            )
    }

    fun setAuth(accessToken: String,
                secret: String,
                useAuthFlag: Boolean,
                authPort: Int,
                useStream: Boolean) {
        // Credentials are stored and pushed to ApiConfig before the auth config is replaced.
        setCredentials(accessToken, secret)

        authConfig =
            getAuthConfig().copy(
                useAuthFlag = useAuthFlag,
                authPort = authPort,
                useStream = useStream
            )
    }

    fun setUserId(userId: Int) {
        this.userId = userId
    }

    fun setAudioAdConfig(ads: AudioAdConfig) {
        this.audioAdConfig = ads
    }

    override fun getAccessToken() = accessToken

    override fun getSecret() = secret
}
