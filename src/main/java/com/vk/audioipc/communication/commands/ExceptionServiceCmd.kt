package com.vk.audioipc.communication.commands

import com.vk.audioipc.communication.ServiceCmd

/** A response that reports an error of the service. */
abstract class ExceptionServiceCmd(val message: String?) : ServiceCmd
