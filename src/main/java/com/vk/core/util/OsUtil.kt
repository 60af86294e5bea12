/*
 * Checks the running platform's API level against N, P and Q, each comparison inclusive.
 */
package com.vk.core.util

import android.os.Build

object OsUtil {
    @JvmStatic
    fun isAtLeastN() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    @JvmStatic
    fun isAtLeastP() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    @JvmStatic
    fun isAtLeastQ() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
