package com.vk.audioipc.communication

/** A command on its way: a request to the service, a response from it, or an event. */
abstract class ServiceAction(private val cmd: ServiceCmd) {
    fun getCmd(): ServiceCmd = cmd
}
