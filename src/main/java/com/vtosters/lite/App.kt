package com.vtosters.lite

import android.app.Application
import androidx.fragment.app.FragmentActivity
import app.core.lifecycle.AppLifecycleDispatcher
import com.vk.core.ui.v.UiTracker
import com.vk.core.util.AppContextHolder
import com.vk.stat.Stat

/**
 * The app's start: creates and registers the classes that the app reads from globals.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
        AppLifecycleDispatcher.init(this)
        Stat.init()
        // Activities built on fragments are tracked by their fragments.
        UiTracker.initTracking(this, AppUiTrackingScreenHolder(), FragmentActivity::class.java, FragmentActivity::class.java)
    }
}
