/*
 * Lets a component receive the handler that processes ServiceAction values.
 */
package com.vk.audioipc.communication

import com.vk.audioipc.core.ActionHandler

interface RequireActionHandler {
    fun setActionHandler(actionHandler: ActionHandler<ServiceAction>)
}
