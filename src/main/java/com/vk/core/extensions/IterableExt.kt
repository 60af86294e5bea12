package com.vk.core.extensions

/** The elements joined with the separator, e.g. [1, 2, 3] and "," give "1,2,3". */
fun <T> Iterable<T>.join(separator: String): String = joinToString(separator)
