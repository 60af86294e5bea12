package com.vk.im.engine.internal

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.im.engine.internal.api_commands.ApiCommand
import org.json.JSONObject

/**
 * Runs the engine's server requests: transport sends a method call and gives the answer's body, and an error
 * answer is thrown as VKApiExecutionException.
 */
class ImApiManager(private val transport: (MethodCall) -> String) {

    fun <T> executeMethodCall(call: MethodCall, parser: VKApiResponseParser<T>): T {
        val body = transport(call)
        // An answer with an "error" object throws before the parser sees it. A missing code or
        // message becomes 0 or "".
        JSONObject(body).optJSONObject("error")?.let {
            throw VKApiExecutionException(it.optInt("error_code"), call.method, it.optString("error_msg"))
        }
        return parser.parse(body)
    }

    /**
     * Runs the command's request on the caller's thread through this manager.
     */
    fun <T> execute(cmd: ApiCommand<T>): T = cmd.onExecute(this)

    /**
     * Same as execute.
     */
    fun <T> executeApiCmd(cmd: ApiCommand<T>): T = execute(cmd)
}
