/*
 * Names of the command queues; common is each command's default queue.
 */
package com.vk.im.engine.internal

object QueueNames {

    fun common(): String = "common"

    fun network(): String = "network"
}
