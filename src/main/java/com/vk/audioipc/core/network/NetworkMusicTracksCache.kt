/*
 * Keeps an in-memory set of MusicTrack objects and fills it from the VK API on demand, so that the
 * player can turn track descriptors into tracks. Descriptors are matched on the part after their
 * last underscore, compared with each track's getTrackId(). findTrack and loadTracks first fetch
 * any descriptors missing from the cache and then read their answer from the cache. The fetch is
 * submitted to the executor, and the calling worker thread blocks until it finishes. The latest
 * request is stored under the object's lock so that cancel() can interrupt it.
 */
package com.vk.audioipc.core.network

import androidx.annotation.AnyThread
import androidx.annotation.GuardedBy
import androidx.annotation.WorkerThread
import com.vk.api.audio.AudioGetById
import com.vk.api.podcasts.GetPodcastList
import com.vk.api.podcasts.PodcastsGetEpisode
import com.vk.audioipc.core.MusicTracksCache
import com.vk.audioipc.core.ThreadSafeField
import com.vk.audioipc.core.exception.NetworkException
import com.vk.audioipc.core.exception.PlayerException
import com.vk.audioipc.core.exception.ServiceException
import com.vk.audioipc.core.exception.UnknownException
import com.vk.core.extensions.divide
import com.vk.dto.music.MusicTrack
import com.vk.music.common.Music
import com.vk.music.player.PlayerMode
import com.vk.music.utils.ThrowableUtils
import io.reactivex.Observable
import java.io.IOException
import java.util.LinkedHashSet
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

class NetworkMusicTracksCache(
    private val executor: ExecutorService,
    private val throwableUtils: ThrowableUtils
) : MusicTracksCache {
    /**
     * Every read and write goes through the ThreadSafeField block call. LinkedHashSet keeps
     * insertion order, and adding a track equal to one already held leaves the set unchanged.
     */
    private val tracksCache =
        ThreadSafeField<MutableSet<MusicTrack>>(LinkedHashSet())

    @GuardedBy("this")
    private var currentRequest: Future<List<MusicTrack>>? = null

    @AnyThread
    override fun addTrack(track: MusicTrack) {
        addTracks(listOf(track))
    }

    @AnyThread
    override fun addTracks(tracks: List<MusicTrack>) {
        tracksCache {
            it.addAll(tracks)
        }
    }

    @WorkerThread
    override fun findTrack(audioId: String, mode: PlayerMode): MusicTrack {
        downloadAndCacheIfNeeded(listOf(audioId), mode)

        // For "123_456" the lookup id is "456", and a descriptor with no underscore is used whole;
        // split always returns at least one part, so last() cannot fail here.
        val lookupAudioId = audioId.split("_").last()

        val result = tracksCache {
            it.firstOrNull { track ->
                track.getTrackId() == lookupAudioId
            }
        }

        // Reached when the fetch returned no track whose id matches, even though the download step
        // ran.
        return result ?: throw PlayerException("Not find track in cache!")
    }

    @WorkerThread
    override fun loadTracks(
        targetList: MutableList<MusicTrack>,
        tracksDescriptions: List<String>,
        mode: PlayerMode,
        clearCache: Boolean
    ) {
        // Runs before the download so the cache keeps only tracks named in this request.
        if (clearCache) {
            clearCache(tracksDescriptions)
        }

        downloadAndCacheIfNeeded(tracksDescriptions, mode)
        fillTracksFromCache(targetList, tracksDescriptions)
    }

    private fun downloadAndCacheIfNeeded(tracksDescriptions: List<String>, mode: PlayerMode) {
        var cachedAudioIds = listOf<String>()
        tracksCache { cache ->
            cachedAudioIds = cache.map { it.getTrackId() }
        }

        // keep only the descriptors whose tracks are not cached yet
        val notInCache =
            tracksDescriptions.toMutableList().apply {
                // With cached ids [5, 7] and descriptors ["1_5", "1_9"], only "1_9" remains to be
                // fetched.
                removeAll { cachedAudioIds.contains(it.split("_").last()) }
            }

        if (notInCache.isNotEmpty()) {
            addTracks(fetchTracks(notInCache.toList(), mode))
        }
    }

    private fun clearCache(tracksIdentities: List<String>) {
        tracksCache {
            val cachedAudioIds = it.map { it.getTrackId() }
            val linkedAudioIds = tracksIdentities.map { it.split("_").last() }
            // With cached ids [5, 7, 8] and descriptors ["1_5", "1_8"], needExcept is {7}, so only
            // track 7 is removed.
            val needExcept = cachedAudioIds.subtract(linkedAudioIds)
            it.removeAll { track -> needExcept.contains(track.getTrackId()) }
        }
    }

    private fun fillTracksFromCache(
        target: MutableList<MusicTrack>,
        tracksDescriptions: List<String>
    ) {
        tracksCache { cache ->
            if (cache.isEmpty()) {
                // Thrown before target.clear(), so target keeps its previous contents in this
                // case.
                throw PlayerException("Track's cache is empty")
            }

            target.clear()
            // Output follows descriptor order, and descriptors with no cached match are skipped,
            // so target can end up shorter than tracksDescriptions.
            tracksDescriptions.forEach { descriptor ->
                cache
                    .firstOrNull { it.getTrackId() == descriptor.split("_").last() }
                    ?.let { target.add(it)  }
            }
        }
    }

    private fun fetchTracks(
        audioIds: List<String>,
        mode: PlayerMode
    ): List<MusicTrack> {
        val result = mutableListOf<MusicTrack>()
        // currentRequest is read and written under the lock that cancel() takes.
        val request = executor.submit(ObservableCallable(createRequest(audioIds, mode)))
        // createRequest runs before this point and outside the try, so a parse failure in it
        // propagates unwrapped.
        synchronized(this) { currentRequest = request }
        try {
            result
                .addAll(
                    request.get()
                )

            synchronized(this) { currentRequest = null }
        } catch (e: IOException) {
            throw NetworkException(throwableUtils.describe(e))
        } catch (e: Exception) {
            // A failure of the callable arrives wrapped in ExecutionException: its
            // ServiceException (network, player, unknown) reaches the caller as it is.
            (e.cause as? ServiceException)?.let { throw it }
            // Other failures become a RuntimeException, including the CancellationException raised
            // when cancel() interrupts the wait.
            throw RuntimeException(throwableUtils.describe(e))
        }

        return result
    }

    private fun createRequest(
        audioIds: List<String>,
        mode: PlayerMode
    ): Observable<List<MusicTrack>> =
        when (mode) {
            PlayerMode.PODCAST -> {
                createPodcastRequest(audioIds)
            }
            else -> {
                createAudioRequest(audioIds)
            }
        }

    private fun createAudioRequest(audioIds: List<String>): Observable<List<MusicTrack>> {
        // Each chunk produced by divide(249) becomes its own AudioGetById call. merge emits one
        // list per chunk as it arrives, and the callable flattens those lists.
        val requestArrays = audioIds.divide(249)
        val observables = mutableListOf<Observable<List<MusicTrack>>>()

        for (i in 0 until requestArrays.size) {
            val request = AudioGetById(requestArrays[i])
            val observableRequest = request
                .toObservable()
                .map { it.toList() }
            observables += observableRequest
        }

        return Observable.merge(observables)
    }

    private fun createPodcastRequest(audioIds: List<String>): Observable<List<MusicTrack>> {
        // Only the last descriptor is parsed; for example, "-100_42" gives ownerId -100 and
        // audioId 42. toInt throws for non-numeric parts.
        val mid = audioIds.last().split("_")

        // A descriptor without an underscore splits into one part and is rejected.
        if (mid.size == 1 || mid.isEmpty()) {
            throw UnknownException("can't parse ownerId and audioId from PODCAST secure mid")
        }

        val ownerId = mid[0].toInt()
        val audioId = mid[1].toInt()

        // One id fetches that single episode; several ids fetch a list of 30 built from the last
        // descriptor.
        return if (audioIds.size == 1) {
            PodcastsGetEpisode(ownerId, audioId)
                .toObservable()
                .map { listOf(it) }
        } else {
            GetPodcastList(ownerId, audioId, 30)
                .toObservable()
                .map { it.toList() }
        }
    }

    /**
     * Interrupts the running callable, and a fetchTracks call blocked on get() then fails with
     * RuntimeException.
     */
    fun cancel() = synchronized(this) {
        currentRequest?.cancel(true)
        currentRequest = null
    }

    /**
     * Runs on an executor thread and turns the whole observable into a single list.
     */
    private class ObservableCallable(
        private val observable: Observable<List<MusicTrack>>
    ) : Callable<List<MusicTrack>> {
        private val throwableUtils = Music.Components.throwableUtils()

        override fun call(): List<MusicTrack> {
            val resultList = mutableListOf<MusicTrack>()
            try {
                // Blocks until the observable completes. Any error, including the empty-result
                // check below, is rethrown as NetworkException with its message and description.
                val tracks = observable.blockingIterable().flatten()
                if (tracks.isEmpty()) throw NetworkException("Network return empty answer")
                resultList.addAll(tracks)
            } catch (e: Throwable) {
                throw NetworkException("${e.message}\n${throwableUtils.describe(e)}")
            }

            return resultList
        }
    }
}
