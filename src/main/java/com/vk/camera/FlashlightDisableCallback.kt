/*
 * Deferred action that turns the flashlight off, forwarding the optional completion callback.
 */
package com.vk.camera

internal class FlashlightDisableCallback(
    private val completeCallback: (() -> Unit)?
) : Function0<Unit> {
    override fun invoke() {
        FlashlightUtils.setFlashlightEnabled(completeCallback, false)
    }
}
