package com.vk.utils

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.vk.core.util.AppContextHolder

/**
 * Reads AppContextHolder.context, so App.onCreate must have set it before any call.
 */
object ContactImportUtils {

    /**
     * Contacts can be imported once the app may read them.
     */
    @JvmStatic
    fun isImportAllowed() = ContextCompat.checkSelfPermission(
        AppContextHolder.context, Manifest.permission.READ_CONTACTS
    ) == PackageManager.PERMISSION_GRANTED
}
