/*
 * Single entry point for acting on a ServiceAction of any kind.
 */
package com.vk.audioipc.communication.processor

import com.vk.audioipc.communication.ServiceAction

interface ServiceActionProcessor {
    fun process(action: ServiceAction)
}
