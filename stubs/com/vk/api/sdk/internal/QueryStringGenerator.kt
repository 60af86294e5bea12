// Stand-in for the API library's query builder (com.vk.api.sdk.internal, not served): the form body of a method
// call, its arguments with the version, token and device id.
package com.vk.api.sdk.internal

import com.vk.api.sdk.okhttp.OkHttpMethodCall
import java.net.URLEncoder

object QueryStringGenerator {
    @JvmStatic
    fun buildQueryString(accessToken: String?, version: String, deviceId: String?, call: OkHttpMethodCall): String {
        val args = LinkedHashMap(call.args)
        args["v"] = version
        if (!accessToken.isNullOrEmpty()) args["access_token"] = accessToken
        if (!deviceId.isNullOrEmpty()) args["device_id"] = deviceId
        return args.entries.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
    }
}
