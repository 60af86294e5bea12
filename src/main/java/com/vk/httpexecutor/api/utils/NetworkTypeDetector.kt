package com.vk.httpexecutor.api.utils

import android.content.Context
import android.net.ConnectivityManager

/** The type of the active network as Android names it (e.g. WIFI, MOBILE), or NONE. */
class NetworkTypeDetector(private val context: Context) {
    @Suppress("DEPRECATION")
    fun detect(): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // No connectivity service and no active network both give NONE.
        return manager?.activeNetworkInfo?.typeName ?: "NONE"
    }
}
