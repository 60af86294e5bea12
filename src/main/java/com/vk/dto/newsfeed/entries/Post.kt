package com.vk.dto.newsfeed.entries

import app.core.data.fave.Favable

/**
 * A wall post; one post is the same post whatever its state.
 */
class Post(val ownerId: Int, val postId: Int, val text: String, override var isFaved: Boolean) : NewsEntry(), Favable {

    /**
     * text and isFaved are left out, so a post faved later still equals its older copy.
     */
    override fun equals(other: Any?): Boolean = other is Post && other.ownerId == ownerId && other.postId == postId

    override fun hashCode(): Int = 31 * ownerId + postId
}
