/*
 * Kinds of peer a conversation has: a user or a chat.
 */
package com.vk.im.engine.models

enum class PeerType {
    USER,
    CHAT
}
