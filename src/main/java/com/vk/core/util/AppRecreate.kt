package com.vk.core.util

import android.app.Activity
import android.content.Intent

object AppRecreate {

    /** Restarts the app's UI: the launcher activity in a fresh task; ending the process is the host's part. */
    object ProcessPhoenix {
        @JvmStatic
        fun restart(activity: Activity) {
            // Throws IllegalStateException when the package has no launcher activity.
            val intent = checkNotNull(activity.packageManager.getLaunchIntentForPackage(activity.packageName)) {
                "no launcher activity"
            }
            // CLEAR_TASK finishes the task's activities and works only together with NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
