/*
 * Tells whether the user allows this app's notifications, asking NotificationManagerCompat.
 */
package com.vk.pushes.notifications

import android.content.Context
import androidx.core.app.NotificationManagerCompat

object NotificationHelper {
    @JvmStatic
    fun areNotificationsEnabled(context: Context) = NotificationManagerCompat.from(context).areNotificationsEnabled()
}
