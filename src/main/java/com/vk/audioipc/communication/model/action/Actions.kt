package com.vk.audioipc.communication.model.action

import com.vk.audioipc.communication.ServiceAction
import com.vk.audioipc.communication.ServiceCmd

/** From a client of [appPackage] to the service. */
class Request(val appPackage: String, val cmd: ServiceCmd) : ServiceAction(cmd)

/** From the service to its clients. */
class Response(val cmd: ServiceCmd) : ServiceAction(cmd)

/** Raised on the client's own side. */
class Event(val cmd: ServiceCmd) : ServiceAction(cmd)
