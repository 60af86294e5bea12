/*
 * Helpers that turn collections, sequences and int varargs into a List<Int>.
 */
package com.vk.im.engine.utils.collection

/**
 * Collections of ids.
 */
fun Collection<Int>.toIntCollection(): List<Int> = toList()

fun <T> Sequence<T>.mapToIntCollection(transform: (T) -> Int): List<Int> = map(transform).toList()

fun intListOf(vararg ids: Int): List<Int> = ids.toList()
