/*
 * Functional interface, so a lambda can handle each action of type T.
 */
package com.vk.audioipc.core

fun interface ActionHandler<T> {
    fun handleAction(action: T)
}
