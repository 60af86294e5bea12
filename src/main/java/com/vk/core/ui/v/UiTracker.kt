/*
 * Holds the process-wide tracking objects: a shared path, a UiNotifyManager and the
 * UiTrackingListener built on that manager. ListenerAdapter forwards activity start and stop and
 * screen-set events to the notify manager, and forwards dialog and fragment changes to that
 * listener. The background detector reports foreground and background switches to the notify
 * manager. initTracking must run before tracking events arrive, since the listener reads the
 * lateinit holder whenever Stat is initialized.
 */
package com.vk.core.ui.v

import android.app.Activity
import android.app.Application
import android.app.Dialog

import androidx.fragment.app.Fragment

import com.vk.core.ui.tracking.internal.UITrackingActivity
import com.vk.core.ui.tracking.internal.UiNotifyManager
import com.vk.core.ui.tracking.internal.UiTrackingBgDetector
import com.vk.core.ui.tracking.internal.UiTrackingListener
import com.vk.core.ui.tracking.internal.UiTrackingPath
import com.vk.log.L
import com.vk.stat.scheme.SchemeStat.EventScreen
import com.vk.stat.scheme.SchemeStatEx

object UiTracker {

    private val listenerAdapter = ListenerAdapter()
    /**
     * The callbacks read notifyManager only when they run; notifyManager is declared after this
     * field, so it is not yet set while the object itself is being built.
     */
    private val bgDetector = UiTrackingBgDetector(object : UiTrackingBgDetector.BgDetectorCallbacks {
        override fun onForeground() {
            notifyManager.notifyForeground()
        }

        override fun onBackground() {
            notifyManager.notifyBackground()
        }
    })


    lateinit var holder: UiTrackingScreenHolder
        private set
    val notifyManager = UiNotifyManager()
    val dispatcher = UiTrackingListener(notifyManager)
    val path = UiTrackingPath()

    private class ListenerAdapter : UiTrackingLifecycleListener, UiTrackingActivityListener {
        override fun onStart() {
            notifyManager.notifyActivityStarted()
        }

        override fun onDialogChanged(dialog: Dialog, visible: Boolean) {
            getListener().onDialogVisibilityChanged(dialog, visible)
        }

        override fun onFragmentChanged(from: Fragment?, to: Fragment, isForward: Boolean) {
            getListener().onFragmentChanged(from, to, isForward)
        }

        override fun onScreenSet(screen: UiTrackingScreen) {
            notifyManager.notifyScreenSet(screen)
        }

        override fun onStop() {
            notifyManager.notifyActivityStopped()
        }
    }

    /**
     * The activity is only logged; every activity gets the same shared adapter.
     */
    fun getActivityListener(act: Activity): UiTrackingActivityListener {
        L.debug("get tracking listener on activity=$act")
        return listenerAdapter
    }

    fun getListener(): UiTrackingListener {
        return dispatcher
    }

    fun getAdapterListener(): UiTrackingLifecycleListener {
        return listenerAdapter
    }

    fun getCurrentScreen(): UiTrackingScreen? {
        return path.current()
    }

    fun getCurrentScreenName(): String? {
        // With an empty path this falls back to the name of NOWHERE.
        return path.current()?.eventScreen()?.let { SchemeStatEx.screenName(it) }
            ?: SchemeStatEx.screenName(EventScreen.NOWHERE)
    }

    fun initTracking(
        application: Application,
        holder: UiTrackingScreenHolder,
        hostClass1: Class<out Activity>,
        hostClass2: Class<out Activity>
    ) {
        L.debug("init screen tracker: tracked ${holder.trackedScreensCount()} / ${EventScreen.values().size} screens")

        // Set before the screens are initialized, and they receive the same holder; tracking
        // checks read its tracked screen count.
        this.holder = holder
        UITrackingActivity(application, notifyManager, hostClass1, hostClass2)
        // Инициализация экранов
        notifyManager.screens().initialize(holder)
    }

    fun isInBackground(): Boolean {
        return bgDetector.isInBackground()
    }
}
