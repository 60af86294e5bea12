/*
 * Gets the running process's name: from Application on Android P and later, otherwise by matching
 * this pid against ActivityManager's running app processes, falling back to "UNKNOWN" when nothing
 * matches or the name is missing.
 */
package com.vk.core.util

import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build

object ProcessHelper {

    fun getCurrentProcessName(context: Context): String {
        if (OsUtil.isAtLeastP()) {
            return getProcessName()
        }

        val pid = android.os.Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // runningAppProcesses can be null, and that case also falls through to the "UNKNOWN"
        // result.
        val processes = manager.runningAppProcesses
        if (processes != null) {
            for (processInfo in processes) {
                if (processInfo.pid == pid) return processInfo.processName ?: "UNKNOWN"
            }
        }
        return "UNKNOWN"
    }

    @TargetApi(Build.VERSION_CODES.P)
    fun getProcessName(): String {
        return Application.getProcessName()
    }
}
