/*
 * Declares the prefetch events PrefetchDelegate tells: per track started, prefetched or error, per
 * batch completed, and per cancel the cancelled tracks.
 */
package com.vk.audiomsg.player.impl

import android.net.Uri
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.Source

interface PrefetchDelegateListener {
    fun onPrefetchStarted(source: Source, track: AudioMsgTrack, uri: Uri)
    fun onPrefetchError(source: Source, track: AudioMsgTrack, uri: Uri, error: Throwable)
    fun onPrefetchCompleted(source: Source, tracks: Collection<AudioMsgTrack>)
    fun onTrackPrefetched(source: Source, track: AudioMsgTrack, uri: Uri)
    fun onPrefetchCancelled(source: Source, tracks: Collection<AudioMsgTrack>)
}
