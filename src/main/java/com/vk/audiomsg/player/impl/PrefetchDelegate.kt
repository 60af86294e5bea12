/*
 * Each track of a prefetch becomes an Item that stays in pending until its load ends or is
 * cancelled. The Item keeps the whole batch list, and that list's identity ties the tracks of one
 * call together. cancel and stop remove items and tell the listener; release removes them
 * silently.
 */
package com.vk.audiomsg.player.impl

import android.net.Uri
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.PrefetchTag
import com.vk.audiomsg.player.Source
import com.vk.audiomsg.player.fileloader.FileLoader
import com.vk.core.util.ThreadUtils
import java.io.File

/**
 * Loads tracks' files into the cache ahead of playback. One prefetch call is one batch: each track tells when it is
 * started, prefetched or failed, and the batch is completed once none of its tracks is pending. Runs on the main thread.
 */
class PrefetchDelegate(
    private val fileLoader: FileLoader,
    private val listener: PrefetchDelegateListener?
) {
    private class Item(val source: Source, val tag: PrefetchTag, val track: AudioMsgTrack, val batch: List<AudioMsgTrack>) {
        var request: FileLoader.Request? = null
    }

    private val pending = mutableListOf<Item>()

    fun prefetch(source: Source, tag: PrefetchTag, tracks: Collection<AudioMsgTrack>) = ThreadUtils.runOnMainThread {
        val batch = tracks.toList()
        for (track in batch) {
            val item = Item(source, tag, track, batch)
            pending.add(item)
            // Told before the load is asked for, so it precedes the track's other events.
            listener?.onPrefetchStarted(source, track, track.uri())
            item.request = fileLoader.load(track.uri(), object : FileLoader.Callback {
                override fun onLoaded(uri: Uri, file: File) {
                    finish(item) { listener?.onTrackPrefetched(source, track, uri) }
                }

                override fun onError(uri: Uri, error: Throwable) {
                    finish(item) { listener?.onPrefetchError(source, track, uri, error) }
                }
            })
        }
    }

    fun cancel(source: Source, tag: PrefetchTag, tracks: Collection<AudioMsgTrack>) = ThreadUtils.runOnMainThread {
        // Items match by tag and by track equality; the source is not matched and is only passed
        // on to the event.
        cancelItems(source, pending.filter { it.tag == tag && it.track in tracks })
    }

    fun stop(source: Source) = ThreadUtils.runOnMainThread {
        // The list is copied because cancelItems removes from pending.
        cancelItems(source, pending.toList())
    }

    fun release(source: Source) = ThreadUtils.runOnMainThread {
        // Unlike stop, tells no cancel event.
        pending.forEach { it.request?.cancel() }
        pending.clear()
    }

    private fun finish(item: Item, event: () -> Unit) {
        pending.remove(item)
        event()
        // Batches are compared by identity, so two calls with equal track lists stay separate
        // batches. Example: in a batch of three where two loaded and one failed, the last finish
        // tells its own event first, then completion. So completion comes even after errors.
        if (pending.none { it.batch === item.batch }) {
            listener?.onPrefetchCompleted(item.source, item.batch)
        }
    }

    /**
     * Cancelled items leave pending without going through finish, so their batch gets no
     * completion from them. An empty match tells nothing at all.
     */
    private fun cancelItems(source: Source, items: List<Item>) {
        if (items.isEmpty()) return
        items.forEach { it.request?.cancel() }
        pending.removeAll(items)
        listener?.onPrefetchCancelled(source, items.map { it.track })
    }
}
