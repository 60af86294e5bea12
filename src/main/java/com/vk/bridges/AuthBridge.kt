/*
 * Holds one process-wide AuthBridgeApi; reading it before assignment throws.
 */
package com.vk.bridges

object AuthBridge {
    @JvmStatic
    lateinit var authBridge: AuthBridgeApi
}
