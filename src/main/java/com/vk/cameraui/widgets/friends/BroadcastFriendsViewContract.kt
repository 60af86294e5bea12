package com.vk.cameraui.widgets.friends

import com.vk.dto.user.UserProfile

/**
 * The broadcast friends view: the friends who can watch, up to three shown.
 */
interface BroadcastFriendsViewContract {
    /**
     * users may be null, and count is passed apart from the list.
     */
    fun updateFriends(users: List<UserProfile>?, count: Int, only: Boolean)

    fun getPresenter(): BroadcastFriends?

    fun setPresenter(presenter: BroadcastFriends?)
}
