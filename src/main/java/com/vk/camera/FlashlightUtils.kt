package com.vk.camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import com.vk.core.util.AppContextHolder

object FlashlightUtils {

    /**
     * Sets the torch of the first camera that has a flash, then runs the callback.
     */
    @JvmStatic
    fun setFlashlightEnabled(callback: (() -> Unit)?, enabled: Boolean) {
        val manager = AppContextHolder.context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // A camera whose FLASH_INFO_AVAILABLE is missing counts as having no flash.
        val cameraId = manager.cameraIdList.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        }
        // With no flash camera nothing is set, but the callback still runs.
        if (cameraId != null) {
            manager.setTorchMode(cameraId, enabled)
        }
        callback?.invoke()
    }
}
