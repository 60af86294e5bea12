package com.vk.cameraui.widgets.friends

/**
 * The presenter of the broadcast friends view.
 */
interface BroadcastFriends
