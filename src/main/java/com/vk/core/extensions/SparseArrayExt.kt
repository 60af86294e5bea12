package com.vk.core.extensions

import android.util.SparseArray

/** The values, in key order. */
fun <T> SparseArray<T>.values(): List<T> = (0 until size()).map { valueAt(it) }

/**
 * Same as values(): a new list in key order.
 */
fun <T> SparseArray<T>.valuesList(): List<T> = values()

/** A new array with the same keys and the values transformed. */
fun <T, R> SparseArray<T>.mapValues(transform: (T) -> R): SparseArray<R> =
    SparseArray<R>(size()).also { result -> (0 until size()).forEach { result.put(keyAt(it), transform(valueAt(it))) } }
