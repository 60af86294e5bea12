/*
 * Uses the Robolectric camera manager shadow to check the flashlight permission callbacks. The
 * grant callback turns on the torch of the camera that reports a flash unit, and the deny callback
 * turns it off. Each runs its completion callback once. A deny callback with no listener and an
 * empty list is expected to complete without throwing.
 */
package com.vk.camera

import android.Manifest
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class FlashlightTest {

    private val cameras = shadowOf(
        RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE) as CameraManager
    )

    /**
     * Builds characteristics where only FLASH_INFO_AVAILABLE is set, either true or false.
     */
    private fun camera(flash: Boolean) = ShadowCameraCharacteristics.newCameraCharacteristics().also {
        shadowOf(it).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash)
    }

    @Test
    fun grantedPermissionTurnsTheTorchOfTheFirstFlashOnAndDenialOff() {
        // Camera "0" has no flash and is added first, so a torch on "1" shows that cameras without
        // a flash are skipped.
        cameras.addCamera("0", camera(false))
        cameras.addCamera("1", camera(true))
        var completed = 0

        FlashlightGrantCallback(FlashlightEnableCallback { completed++ }).invoke()
        assertTrue(cameras.getTorchMode("1"))

        FlashlightDenyCallback(FlashlightDisableCallback { completed++ }).invoke(listOf(Manifest.permission.CAMERA))
        assertFalse(cameras.getTorchMode("1"))
        // One count comes from the enable callback and one from the disable callback.
        assertEquals(2, completed)
        FlashlightDenyCallback(null).invoke(emptyList())
    }
}
