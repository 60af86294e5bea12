/*
 * Tells whether the active network is roaming; with no connectivity service or no active network
 * it answers false.
 */
package com.vk.httpexecutor.api.utils

import android.content.Context
import android.net.ConnectivityManager

class RoamingDetector(private val context: Context) {
    @Suppress("DEPRECATION")
    fun isRoaming(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isRoaming ?: false
    }
}
