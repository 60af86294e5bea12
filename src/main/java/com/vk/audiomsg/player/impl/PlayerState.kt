/*
 * Holds the player's replaceable parts (media player, prefetcher, file cache) together with its
 * initialized and released flags.
 */
package com.vk.audiomsg.player.impl

import com.vk.audiomsg.player.mediaplayer.MediaPlayer
import core.storage.files.cache.FileCacheManager

class PlayerState(
    var mediaPlayer: MediaPlayer,
    var prefetchDelegate: PrefetchDelegate,
    var fileCacheManager: FileCacheManager,
    var isInitialized: Boolean,
    var isReleased: Boolean
)
