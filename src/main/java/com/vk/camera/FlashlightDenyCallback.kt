/*
 * Adapts an optional no-argument deny handler to a callback taking the denied permissions, which
 * it ignores.
 */
package com.vk.camera

internal class FlashlightDenyCallback(
    private val denyCallback: (() -> Unit)?
) : (List<String>) -> Unit {
    override fun invoke(permissions: List<String>) {
        onDenied(permissions)
    }

    fun onDenied(permissions: List<String>) {
        denyCallback?.invoke()
    }
}
