package com.vk.audioipc.communication.model.action.unknown

import android.os.Bundle
import com.vk.audioipc.communication.ServiceAction
import com.vk.audioipc.communication.ServiceCmd

/** A Bundle that could not be read as an action. */
class UnknownAction(val bundle: Bundle, override val cmd: ServiceCmd) : ServiceAction()

/**
 * The command of an UnknownAction, which keeps the unread Bundle.
 */
class UnknownCmd : ServiceCmd
