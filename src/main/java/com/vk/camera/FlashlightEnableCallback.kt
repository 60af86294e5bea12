/*
 * Deferred action that turns the flashlight on, forwarding the optional completion callback.
 */
package com.vk.camera

internal class FlashlightEnableCallback(
    private val completeCallback: (() -> Unit)?
) : Function0<Unit> {
    override fun invoke() {
        FlashlightUtils.setFlashlightEnabled(completeCallback, true)
    }
}
