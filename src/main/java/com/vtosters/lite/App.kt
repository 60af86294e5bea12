package com.vtosters.lite

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.vk.auth.internal.AuthLibBridge
import com.vk.bridges.AuthBridge
import com.vk.bridges.VideoBridge
import com.vk.core.util.AppContextHolder

/**
 * The app's start: creates and registers the classes that the app reads from globals.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
        AuthLibBridge.signUpModel = AppSignUpModel(this)
        AuthLibBridge.usersStore = PrefsUsersStore()
        AuthLibBridge.trustedHashProvider = PrefsTrustedHashProvider()
        AuthBridge.authBridge = AppAuthBridge(this)
        Fresco.initialize(this)
        VideoBridge.videoBridge = AppVideoBridge(this)
    }
}
