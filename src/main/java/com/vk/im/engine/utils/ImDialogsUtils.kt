package com.vk.im.engine.utils

import com.vk.im.engine.models.PeerType

object ImDialogsUtils {

    const val CHAT_PEER_OFFSET = 2000000000

    /** A chat's peer id is its chat id offset by 2000000000; a user's is the user id. */
    fun makePeerId(type: PeerType, id: Int): Int = when (type) {
        PeerType.USER -> id
        // Chat 5 gives 2000000005; chat ids above 147483647 overflow Int.
        PeerType.CHAT -> CHAT_PEER_OFFSET + id
    }
}
