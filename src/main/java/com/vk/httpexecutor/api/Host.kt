/*
 * A host name with its port, compared by value as a data class.
 */
package com.vk.httpexecutor.api

data class Host(val host: String, val port: Int)
