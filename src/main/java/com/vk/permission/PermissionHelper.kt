package com.vk.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionHelper {

    enum class PermissionResult { ALLOWED, NOT_ALLOWED, DONT_ASK_AGAIN, NOT_DETERMINED }

    /** What the app's main features need: camera and microphone. */
    @JvmStatic
    fun getPrimaryPermissions() = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /** What the app can do without: contacts and location. */
    @JvmStatic
    fun getSecondaryPermissions() = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * ALLOWED when all are granted; otherwise NOT_ALLOWED when the user has refused one before
     * (the system offers a rationale), else NOT_DETERMINED.
     */
    @JvmStatic
    fun getPermissionResult(activity: Activity, permissions: Array<String>): PermissionResult {
        // An empty array gives ALLOWED.
        val denied = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        return when {
            denied.isEmpty() -> PermissionResult.ALLOWED
            // The rationale is false both before the first request and after "don't ask again", so
            // both fall to NOT_DETERMINED.
            denied.any { activity.shouldShowRequestPermissionRationale(it) } -> PermissionResult.NOT_ALLOWED
            else -> PermissionResult.NOT_DETERMINED
        }
    }
}
