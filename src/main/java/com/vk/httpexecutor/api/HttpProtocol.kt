/*
 * Protocols a response may report; UNKNOWN covers null or unrecognised names.
 */
package com.vk.httpexecutor.api

enum class HttpProtocol {
    HTTP_1_0,
    HTTP_1_1,
    HTTP_2,
    QUIC,
    UNKNOWN
}
