package com.vk.httpexecutor.api

/** What one request cost: the network it went over, its duration and the bytes it received. */
data class HttpMetrics(
    val networkType: String,
    val isRoaming: Boolean,
    val totalTimeMs: Long,
    val receivedBytes: Long
)
