package com.vk.im.engine.internal

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.internal.api_commands.ApiCommand

/**
 * Runs the engine's server requests: transport sends a method call and gives the answer's body.
 */
class ImApiManager(private val transport: (MethodCall) -> String) {

    fun <T> executeMethodCall(call: MethodCall, parser: VKApiResponseParser<T>): T = parser.parse(transport(call))

    fun <T> execute(cmd: ApiCommand<T>): T = cmd.onExecute(this)

    fun <T> executeApiCmd(cmd: ApiCommand<T>): T = execute(cmd)
}
