package com.vk.core.extensions

/** The list cut into consecutive parts of at most [size] items. */
fun <T> List<T>.divide(size: Int): List<List<T>> = chunked(size)
