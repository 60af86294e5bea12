/*
 * Wraps a required grant handler as a Function0 that runs it when invoked.
 */
package com.vk.camera

internal class FlashlightGrantCallback(
    private val grantCallback: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        grantCallback.invoke()
    }
}
