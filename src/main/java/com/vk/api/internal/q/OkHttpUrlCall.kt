/*
 * Holds a plain URL request: its address, its timeout in milliseconds and optional chain
 * arguments.
 */
package com.vk.api.internal.q

import com.vk.api.sdk.chain.ChainArgs

class OkHttpUrlCall @JvmOverloads constructor(
    private val url: String,
    private val timeoutMs: Long,
    private val chainArgs: ChainArgs? = null
) {
    fun url() = url

    fun timeoutMs() = timeoutMs

    fun chainArgs() = chainArgs
}
