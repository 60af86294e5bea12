package com.vk.audiomsg.player

/**
 * Groups the tracks of one prefetch, so that they can be cancelled together.
 */
data class PrefetchTag(val name: String)
