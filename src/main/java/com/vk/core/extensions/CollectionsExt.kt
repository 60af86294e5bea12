package com.vk.core.extensions

/** Splits the list into consecutive parts of at most [size] items. */
fun <T> List<T>.divide(size: Int): List<List<T>> = chunked(size)
