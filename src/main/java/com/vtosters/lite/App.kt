package com.vtosters.lite

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.core.lifecycle.AppLifecycleDispatcher
import com.facebook.drawee.backends.pipeline.Fresco
import com.vk.analytics.reporters.AppStartReporter
import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.audiomsg.player.Sources
import com.vk.audiomsg.player.impl.DefaultAudioMsgPlayer
import com.vk.audiomsg.player.service.AudioMsgPlayerNotificationHelper
import com.vk.auth.internal.AuthLibBridge
import com.vk.bridges.AuthBridge
import com.vk.bridges.VideoBridge
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.ui.v.UiTracker
import com.vk.core.util.AppContextHolder
import com.vk.im.engine.ImEngineEnvironment
import com.vk.stat.Stat
import core.storage.files.cache.FileCacheManager
import java.io.File
import java.util.concurrent.Executors

/**
 * The app's start: creates and registers the classes that the app reads from globals.
 */
class App : Application() {

    /** The voice message player, built on first use. */
    val audioMsgPlayer: AudioMsgPlayer by lazy {
        DefaultAudioMsgPlayer(
            this, AUDIO_MSG_CACHE, File(cacheDir, AUDIO_MSG_CACHE), emptyList(), ::FileCacheManager, emptyList(),
            { it.onComplete() }, Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(2)
        )
    }

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.context = this
        MilkshakeHelper.restoreActivationState()
        registerActivityLifecycleCallbacks(VKThemeHelper)
        AppLifecycleDispatcher.init(this)
        Stat.init()
        // Activities built on fragments are tracked by their fragments.
        UiTracker.initTracking(this, AppUiTrackingScreenHolder(), FragmentActivity::class.java, FragmentActivity::class.java)
        AppLifecycleDispatcher.addListener(AppStartReport)
        AuthLibBridge.signUpModel = AppSignUpModel(this)
        AuthLibBridge.usersStore = PrefsUsersStore()
        AuthLibBridge.trustedHashProvider = PrefsTrustedHashProvider()
        AuthBridge.authBridge = AppAuthBridge(this)
        Fresco.initialize(this)
        VideoBridge.videoBridge = AppVideoBridge(this)
        ImEngineEnvironment.instance = ImEngineEnvironment.create(this, AppSignUpModel.APP_ID)
        AudioMsgPlayerNotificationHelper.initialize(
            this, getString(R.string.audio_msg_player_title), AUDIO_MSG_NOTIFICATION_ID, { audioMsgPlayer },
            Sources.defaultSource(), ::openApp
        )
    }

    /**
     * Reports the app's start when it comes to the foreground; the reporter sends it once per process.
     */
    private object AppStartReport : AppLifecycleDispatcher.Listener() {
        override fun onAppForeground(activity: Activity) {
            AppStartReporter.reportStart(AppStartReporter.StartMethod.SPRINGBOARD, activity)
        }
    }

    private companion object {
        const val AUDIO_MSG_CACHE = "audio_msg"
        const val AUDIO_MSG_NOTIFICATION_ID = 10

        /** Opens the app's start screen, where the message is. */
        fun openApp() {
            val context = AppContextHolder.context
            context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}
