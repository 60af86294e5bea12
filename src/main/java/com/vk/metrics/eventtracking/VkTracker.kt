package com.vk.metrics.eventtracking

import com.vk.log.L

/**
 * Reports caught exceptions; here they go to the app's log.
 */
object VkTracker {
    @JvmStatic
    fun logException(t: Throwable) {
        // L.e logs the text with the throwable's stack trace under the tag "VK".
        L.e("tracked exception", t)
    }
}
