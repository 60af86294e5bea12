package com.vk.dto.stories.model.clickable

/** A tap area of a story: the polygon of its [points] on the story. */
abstract class ClickableSticker(val id: Int, val points: List<ClickablePoint>)

/**
 * One vertex of the tap polygon. As a data class, points with equal x and y are equal.
 */
data class ClickablePoint(val x: Int, val y: Int)

/** Opens the post [postId] of [ownerId]. */
class ClickablePost(val ownerId: Int, val postId: Int, points: List<ClickablePoint>) : ClickableSticker(0, points)

/** Opens the author of the story that is replied to. */
class ClickableOwner @JvmOverloads constructor(id: Int = 0, points: List<ClickablePoint>) : ClickableSticker(id, points)

/** Opens the story that is replied to. */
class ClickableReply @JvmOverloads constructor(id: Int = 0, val storyId: Int = 0, points: List<ClickablePoint>) :
    ClickableSticker(id, points)
