/*
 * An immutable method call with string arguments, assembled step by step through the Builder.
 */
package com.vk.api.internal

/** An API method with its arguments, as the API manager runs it. */
class MethodCall(
    val method: String,
    val args: Map<String, String>,
    val isAwaitNetwork: Boolean,
    val version: String? = null
) {
    class Builder {
        private var method = ""
        /**
         * Keeps insertion order; repeating a key replaces its earlier value.
         */
        private val args = LinkedHashMap<String, String>()
        private var awaitNetwork = false

        fun method(name: String) = apply { method = name }

        fun param(key: String, value: String) = apply { args[key] = value }

        fun textParam(key: String, value: CharSequence) = apply { args[key] = value.toString() }

        /**
         * Booleans are sent as "1" or "0".
         */
        fun boolParam(key: String, value: Boolean) = apply { args[key] = if (value) "1" else "0" }

        fun awaitNetwork(awaitNetwork: Boolean) = apply { this.awaitNetwork = awaitNetwork }

        /**
         * Copies the map so later builder calls leave a built call unchanged; the version is
         * always null from here.
         */
        fun build() = MethodCall(method, LinkedHashMap(args), awaitNetwork)
    }
}
