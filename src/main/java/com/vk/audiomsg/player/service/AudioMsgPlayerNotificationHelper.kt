/*
 * Tracks the lifecycle of the audio message notification service and holds the settings it reads.
 * initialize stores the title, notification id, player provider, action source and open handler
 * once, and the getters return them. requestStart launches the service, scheduleStop records that
 * it is running, and processStop either stops it or defers the stop until scheduleStop runs. Every
 * state change happens under the object's lock.
 */
package com.vk.audiomsg.player.service

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.audiomsg.player.Source

@SuppressLint("StaticFieldLeak")
object AudioMsgPlayerNotificationHelper {
    private const val SERVICE_STATE_INITIAL = 0
    private const val SERVICE_STATE_PENDING_START = 1
    private const val SERVICE_STATE_STARTED = 2

    private lateinit var appContext: Context
    private var initialized = false
    private var title = ""
    private var notificationId: Int = 0
    @Suppress("LateinitUsage")
    private lateinit var playerProviderFunc: () -> AudioMsgPlayer
    @Suppress("LateinitUsage")
    private lateinit var playerActionsSource: Source
    @Suppress("LateinitUsage")
    private lateinit var openMsgHandler: () -> Unit

    /**
     * Moves from INITIAL to PENDING_START in requestStart, then to STARTED in scheduleStop, and
     * back to INITIAL once processStop stops the service.
     */
    private var serviceState: Int = SERVICE_STATE_INITIAL
    // Set when a stop was requested while the service was still starting
    private var pendingStop = false

    fun initialize(context: Context, title: String, notificationId: Int, playerProviderFunc: () -> AudioMsgPlayer, playerActionsSource: Source, openMsgHandler: () -> Unit) {
        synchronized(this) {
            // Later calls are ignored, so the first caller's values are kept.
            if (initialized) {
                return
            }
            // Keeps the application context so the singleton does not hold on to an activity.
            appContext = context.applicationContext
            AudioMsgPlayerNotificationHelper.title = title
            AudioMsgPlayerNotificationHelper.notificationId = notificationId
            AudioMsgPlayerNotificationHelper.playerProviderFunc = playerProviderFunc
            AudioMsgPlayerNotificationHelper.playerActionsSource = playerActionsSource
            AudioMsgPlayerNotificationHelper.openMsgHandler = openMsgHandler

            initialized = true
        }
    }

    fun getNotificationId(): Int {
        return notificationId
    }

    fun scheduleStop() {
        synchronized(this) {
            // Marks the service as running, then carries out any stop that arrived while the start
            // was pending.
            serviceState = SERVICE_STATE_STARTED
            if (pendingStop) {
                pendingStop = false
                processStop()
            }
        }
    }

    fun requestStart() {
        synchronized(this) {
            if (serviceState == SERVICE_STATE_INITIAL) {
                startNotificationService()
                serviceState = SERVICE_STATE_PENDING_START
            }
            // A fresh start cancels a deferred stop. For example, start, stop, start before
            // scheduleStop leaves the service running.
            pendingStop = false
        }
    }

    fun processStop() {
        synchronized(this) {
            if (serviceState == SERVICE_STATE_STARTED) {
                stopNotificationService()
                serviceState = SERVICE_STATE_INITIAL
            } else if (serviceState == SERVICE_STATE_PENDING_START) {
                pendingStop = true
            }
        }
    }

    /**
     * These getters throw UninitializedPropertyAccessException if they are read before initialize.
     */
    fun getPlayerProvider(): () -> AudioMsgPlayer = playerProviderFunc

    fun getPlayerActionsSource(): Source = playerActionsSource

    fun getOpenMsgHandler(): () -> Unit = openMsgHandler

    fun getTitle(): String = title

    @SuppressLint("NewApi")
    private fun startNotificationService() {
        val intent = Intent(appContext, AudioMsgPlayerNotificationService::class.java)
        // From Android O onward, startForegroundService is required to start a service the app
        // will move into the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.startForegroundService(intent)
        } else {
            appContext.startService(intent)
        }
    }

    private fun stopNotificationService() {
        val intent = Intent(appContext, AudioMsgPlayerNotificationService::class.java)
        appContext.stopService(intent)
    }
}
