/*
 * Runs the voice message player's ongoing foreground notification and routes its two actions back
 * to itself. onCreate creates the low-importance channel and builds the notification, whose tap
 * and play/pause button each send an intent to this same service. It then goes foreground and asks
 * the helper to schedule the stop. onStartCommand reads each intent's action and either toggles
 * the provided player with the helper's source or calls the open handler.
 */
package com.vk.audiomsg.player.service

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.vtosters.lite.R

/**
 * Foreground service that shows the voice message player's notification: a play/pause action for the player that
 * [AudioMsgPlayerNotificationHelper] provides, and a tap that opens the message.
 */
class AudioMsgPlayerNotificationService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val helper = AudioMsgPlayerNotificationHelper
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(helper.getTitle())
                .build()
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(helper.getTitle())
            .setContentIntent(actionIntent(ACTION_OPEN))
            .addAction(android.R.drawable.ic_media_play, getString(R.string.audio_msg_play_pause), actionIntent(ACTION_TOGGLE))
            .setOngoing(true)
            .build()
        startForeground(helper.getNotificationId(), notification)
        helper.scheduleStop()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val helper = AudioMsgPlayerNotificationHelper
        // A null intent or an unknown action does nothing.
        when (intent?.action) {
            ACTION_TOGGLE -> helper.getPlayerProvider()().togglePlayback(helper.getPlayerActionsSource())
            ACTION_OPEN -> helper.getOpenMsgHandler()()
        }
        // With START_NOT_STICKY, a service killed by the system is not recreated to receive an
        // empty intent.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Removes the notification along with the foreground state.
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    private fun actionIntent(action: String): PendingIntent {
        val intent = Intent(this, AudioMsgPlayerNotificationService::class.java).setAction(action)
        // Each action gets its own request code from its hash. FLAG_IMMUTABLE keeps whoever sends
        // the intent from filling it in.
        return PendingIntent.getService(this, action.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE)
    }

    private companion object {
        const val ACTION_TOGGLE = "com.vk.audiomsg.player.TOGGLE"
        const val ACTION_OPEN = "com.vk.audiomsg.player.OPEN"
        const val CHANNEL_ID = "audio_msg_player"
    }
}
