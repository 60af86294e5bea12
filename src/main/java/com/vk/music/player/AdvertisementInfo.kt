/*
 * An ad's title, artist, duration and URL, all optional, and Serializable.
 */
package com.vk.music.player

import java.io.Serializable

data class AdvertisementInfo(
    val title: String? = null,
    val artist: String? = null,
    val duration: Int = 0,
    val url: String? = null
) : Serializable
