/*
 * The supported request methods, each carrying the name sent on the wire.
 */
package com.vk.httpexecutor.api

enum class HttpMethod(val methodName: String) {
    GET("GET"),
    POST("POST")
}
