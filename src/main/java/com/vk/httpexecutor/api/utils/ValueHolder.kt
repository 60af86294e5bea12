package com.vk.httpexecutor.api.utils

/** A value shared between threads. */
class ValueHolder<T>(@Volatile private var value: T) {
    /**
     * The field is volatile, so a set on one thread is seen by later gets on another.
     */
    fun get(): T = value

    fun set(value: T) {
        this.value = value
    }
}
