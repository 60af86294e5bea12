/*
 * AudioServiceAuthBridge must take the user and session values set on it, copy the token into
 * ApiConfig, and report isActive the same as the bridge it wraps. PlayerPrefs must pick its
 * preference name from the current user. The test swaps the global AuthBridge.authBridge and
 * restores it in finally, so later tests see the original bridge again.
 */
package com.vk.audioipc

import com.vk.api.base.ApiConfig
import com.vk.audioipc.core.p.AudioServiceAuthBridge
import com.vk.audioipc.core.preference.PlayerPrefs
import com.vk.bridges.AuthBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerPrefsAndAuthBridgeTest {

    @Test
    fun serviceBridgeAndPrefsFollowTheUser() {
        val signedOut = AuthBridge.authBridge
        val bridge = AudioServiceAuthBridge(signedOut)
        assertFalse(bridge.isAuthorized())
        bridge.setUserId(7)
        assertTrue(bridge.isAuthorized() && bridge.isCurrentUser(7))
        bridge.setAuth("token7", "secret7", true, 8080, false)
        assertEquals("token7", bridge.getAccessToken())
        // setAuth also updates the global ApiConfig access token, not only the bridge's own copy.
        assertEquals("token7", ApiConfig.instance.accessToken)
        assertEquals(true, bridge.getAuthConfig().useAuthFlag)
        assertEquals(8080, bridge.getAuthConfig().authPort)
        assertEquals(signedOut.isActive(), bridge.isActive())

        try {
            AuthBridge.authBridge = bridge
            PlayerPrefs.getInstance().backgroundTimePlayed = 900
            PlayerPrefs.getInstance().isLoopPausedByFocusLost = true
            // The preference name follows the current user id. Switching to user 8 therefore shows
            // fresh defaults, and switching back to 7 shows the values written before.
            assertEquals("PlayerClient_7", PlayerPrefs.getInstance().prefName)
            bridge.setUserId(8)
            assertEquals(0L, PlayerPrefs.getInstance().backgroundTimePlayed)
            assertFalse(PlayerPrefs.getInstance().isLoopPausedByFocusLost)
            bridge.setUserId(7)
            assertEquals(900L, PlayerPrefs.getInstance().backgroundTimePlayed)
        } finally {
            AuthBridge.authBridge = signedOut
        }
    }
}
