package com.vtosters.lite

import android.app.Application
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AppContextHolder

/**
 * The app's start: creates and registers the classes that the app reads from globals.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
        MilkshakeHelper.restoreActivationState()
        registerActivityLifecycleCallbacks(VKThemeHelper)
    }
}
