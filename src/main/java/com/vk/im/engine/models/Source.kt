package com.vk.im.engine.models

/**
 * Where a command reads from: the cache, the cache when still fresh or else the server, the server.
 */
enum class Source {
    CACHE,
    /**
     * In EntityStorageManager, stored entities are used and only the missing ones are loaded.
     */
    ACTUAL,
    NETWORK
}
