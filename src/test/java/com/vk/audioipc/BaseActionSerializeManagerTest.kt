/*
 * Each of the three action kinds (Request, Response, Event) goes through
 * BaseActionSerializeManager's Bundle form and back, and the test checks that its fields come out
 * unchanged. Bundles that cannot be read must come back as UnknownAction rather than throw.
 * Robolectric runs the tests so that android.os.Bundle has a working implementation on the JVM.
 */
package com.vk.audioipc

import android.os.Bundle
import com.vk.audioipc.communication.commands.service.request.PlayTrackCmd
import com.vk.audioipc.communication.commands.service.response.player.OnDeviceRestrictionCmd
import com.vk.audioipc.communication.commands.service.response.player.OnPauseCmd
import com.vk.audioipc.communication.model.action.Event
import com.vk.audioipc.communication.model.action.Request
import com.vk.audioipc.communication.model.action.Response
import com.vk.audioipc.communication.model.action.unknown.UnknownAction
import com.vk.auidoipc.communication.commands.serializer.BaseActionSerializeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseActionSerializeManagerTest {

    /**
     * The shared INSTANCE does both directions, so serialize and deserialize use the same key
     * layout from BundleKeys.
     */
    private val serializer = BaseActionSerializeManager.INSTANCE

    @Test
    fun actionsSurviveABundle() {
        val request = serializer.deserialize(serializer.serialize(Request("com.vtosters.lite", PlayTrackCmd(3)))) as Request
        assertEquals("com.vtosters.lite", request.appPackage)
        assertEquals(3, (request.cmd as PlayTrackCmd).position)

        val response = serializer.deserialize(serializer.serialize(Response(OnPauseCmd(1, "5_12", 700, 42)))) as Response
        assertEquals(700L, (response.cmd as OnPauseCmd).playPosition)

        val event = serializer.deserialize(serializer.serialize(Event(OnDeviceRestrictionCmd("Phone")))) as Event
        assertEquals("Phone", (event.cmd as OnDeviceRestrictionCmd).message)
    }

    @Test
    fun unreadableBundlesBecomeUnknownActions() {
        assertTrue(serializer.deserialize(Bundle()) is UnknownAction)
        // This Request is valid except that its package key is removed, so a missing appPackage
        // alone is enough to make the bundle unreadable.
        val noPackage = serializer.serialize(Request("p", PlayTrackCmd(0))).apply { remove(BaseActionSerializeManager.BundleKeys.appPackageKey) }
        assertTrue(serializer.deserialize(noPackage) is UnknownAction)
        // A Response wrapping a request-side command, with its type key overwritten by a value no
        // action kind uses, must also fall back to UnknownAction.
        val badType = serializer.serialize(Response(PlayTrackCmd(0))).apply { putString(BaseActionSerializeManager.BundleKeys.typeKey, "other") }
        assertTrue(serializer.deserialize(badType) is UnknownAction)
    }
}
