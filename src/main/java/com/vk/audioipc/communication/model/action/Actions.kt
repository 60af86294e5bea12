package com.vk.audioipc.communication.model.action

import com.vk.audioipc.communication.ServiceAction
import com.vk.audioipc.communication.ServiceCmd

/** From a client of [appPackage] to the service. */
class Request(val appPackage: String, override val cmd: ServiceCmd) : ServiceAction()

/** From the service to its clients. */
class Response(override val cmd: ServiceCmd) : ServiceAction()

/** Raised on the client's own side. */
class Event(override val cmd: ServiceCmd) : ServiceAction()
