/*
 * Checks the app's AuthBridge singleton. It starts unauthorized and, after refresh, reports the
 * session saved through VK.saveAccessToken. It also reports flags, audio settings and account
 * permissions stored through update.
 */
package com.vk.bridges

import org.robolectric.RuntimeEnvironment
import com.vk.api.sdk.VK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthBridgeTest {

    @Test
    fun appBridgeReportsTheSavedSessionFlagsAndSettings() {
        val bridge = AuthBridge.authBridge
        assertFalse(bridge.isAuthorized())
        VK.saveAccessToken(RuntimeEnvironment.getApplication(), 12, "tok", "sec", false)
        // Refresh is called between saving and reading, so the bridge picks up the newly saved
        // session.
        bridge.refresh()
        assertTrue(bridge.isAuthorized() && bridge.isCurrentUser(12))
        assertEquals("tok", bridge.getAccessToken())
        assertEquals("sec", bridge.getSecret())
        bridge.setFlag("music", true)
        assertEquals(mapOf("music" to true), bridge.getDetails())
        bridge.update("audio", "auth_port", 8080)
        bridge.update("audio", "use_stream", 1)
        // auth_port 8080 and use_stream 1 must produce AuthBridgeConfig(false, 8080, true), so the
        // value 1 is read as true and the first field stays false.
        assertEquals(AuthBridgeConfig(false, 8080, true), bridge.getAuthConfig())
        assertEquals(AuthBridgeConfig(true, 8080, true), bridge.getAuthConfig().copy(useAuthFlag = true))
        // With permissions 6, the value 4 is expected to be allowed and 1 not.
        bridge.update("account", "permissions", 6)
        assertTrue(bridge.isAllowed(4))
        assertFalse(bridge.isAllowed(1))
    }
}
