package com.vk.audioipc.communication

/** A command on its way: a request to the service, a response from it, or an event. */
abstract class ServiceAction {
    /**
     * The command this action carries between client and service.
     */
    abstract val cmd: ServiceCmd
}
