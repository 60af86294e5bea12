/*
 * Implements AudioMsgPlayer as a lock-guarded facade over a set of components: a cache manager, a
 * file loader, a media player and a prefetch delegate. On first use, ensurePlayerReady builds that
 * set from the cache id kept in PlayerConfig. It then queues cache cleanup and plugin attachment
 * on loaderExecutor. Most public calls check the released flag, make sure the set exists, and
 * delegate to the current components while holding the instance lock. reset swaps the whole set
 * for a new one under a fresh cache id, copies the playback settings across and releases the old
 * set in the background. Events come back through three inner forwarders, which assert the main
 * thread and relay to registered listeners with this facade as the player.
 */
package com.vk.audiomsg.player.impl

import android.content.Context
import android.net.Uri

import androidx.annotation.AnyThread
import androidx.annotation.GuardedBy
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import core.storage.files.cache.FileCacheManager

import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.audiomsg.player.AudioMsgPlayerListener
import com.vk.audiomsg.player.AudioMsgPlayerPlugin
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.PrefetchTag
import com.vk.audiomsg.player.Source
import com.vk.audiomsg.player.Sources
import com.vk.audiomsg.player.SpeakerType
import com.vk.audiomsg.player.Speed
import com.vk.audiomsg.player.fileloader.impl.DefaultFileLoader
import com.vk.audiomsg.player.fileloader.impl.LoadEventListener
import com.vk.audiomsg.player.fileloader.FileLoader
import com.vk.audiomsg.player.fileloader.noop.NoOpFileLoader
import com.vk.audiomsg.player.mediaplayer.MediaPlayer
import com.vk.audiomsg.player.mediaplayer.MediaPlayerListener
import com.vk.audiomsg.player.mediaplayer.noop.NoOpMediaPlayer
import com.vk.audiomsg.player.mediaplayer.impl.DefaultMediaPlayer
import com.vk.audiomsg.player.trackplayer.oggtrackplayer.OggTrackPlayer
import com.vk.audiomsg.player.utils.NoOpFileCacheManager
import com.vk.core.util.ThreadUtils

import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService

/**
 * cacheDir holds one subdirectory per cache id, and cacheManagerFactory receives that per-id
 * directory. Every entry of extraDirs is deleted on each cleanup. actionDispatcher decides whether
 * and when play runs. loaderExecutor runs cleanup, plugin attachment and release work, and
 * ioExecutor is passed to every DefaultFileLoader.
 */
class DefaultAudioMsgPlayer constructor(
    private val context: Context,
    private val cacheDirName: String,
    private val cacheDir: File,
    private val extraDirs: Collection<File>,
    private val cacheManagerFactory: (File) -> FileCacheManager,
    private val plugins: Collection<AudioMsgPlayerPlugin>,
    private val actionDispatcher: (PlaybackCallback) -> Unit,
    private val loaderExecutor: ExecutorService,
    private val ioExecutor: ExecutorService
) : AudioMsgPlayer {
    /**
     * Holds cacheId, version and speed. ensurePlayerReady, reset and setSpeed write it, and
     * cleanCacheDir reads cacheId to decide which subdirectory survives.
     */
    private val config = PlayerConfig(context, cacheDirName)
    /**
     * The forwarders iterate this list without the lock. Copy-on-write iteration works on a
     * snapshot, so adding or removing a listener during dispatch cannot throw
     * ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<AudioMsgPlayerListener>()
    /**
     * Written without the instance lock, which the copy-on-write list tolerates. Only
     * LoadEventForwarder reads it.
     */
    private val loadListeners = CopyOnWriteArrayList<LoadListener>()
    /**
     * One forwarder shared by every media player this instance creates. createMediaPlayer
     * subscribes it and reset unsubscribes it from the replaced player, so the external listeners
     * stay registered across resets.
     */
    private val mediaListener = MediaListenerForwarder()

    /**
     * Starts with no-op components and two false flags. ensurePlayerReady and reset replace the
     * components, and reads or writes of state must hold the instance lock.
     */
    @GuardedBy("this")
    private val state = PlayerState(
        NoOpMediaPlayer(),
        PrefetchDelegate(NoOpFileLoader(), null),
        NoOpFileCacheManager(),
        false,
        false
    )

    companion object

    /**
     * Receives file loader results relayed by LoadEventForwarder on the main thread.
     */
    interface LoadListener {
        fun onLoadSuccess(
            uri: Uri,
            file: File,
            pos: Long,
            skipMarker: Long,
            cacheBlockSize: Int,
            indexPath: String
        )
        fun onLoadError(uri: Uri, error: Throwable)
    }

    /**
     * Коллбек для отложенного выполнения действий
     */
    interface PlaybackCallback {
        fun onComplete()
        /**
         * The dispatcher calls exactly one of these. onComplete runs the deferred action, while
         * the ActionCallback handling of onCancel drops it.
         */
        fun onCancel()
    }

    /**
     * Обертка в [PlaybackCallback], которая выполняет действие в [onComplete]
     */
    private class ActionCallback(private val action: () -> Unit): PlaybackCallback {
        /**
         * Cancelling discards the action, so a cancelled play never reaches the media player.
         */
        override fun onCancel() {
        }

        override fun onComplete() {
            action()
        }
    }

    /**
     * Освобождает прогрев, плеер и кеш-менеджер, затем чистит кеш-дир
     */
    private class ReleaseTask(
        private val delegate: PrefetchDelegate,
        private val mediaPlayer: MediaPlayer,
        private val manager: FileCacheManager,
        private val owner: DefaultAudioMsgPlayer,
        private val source: Source
    ): Runnable {
        /**
         * The delegate and player are released before the cache manager their loader reads
         * through, and directory cleanup runs last. reset has already stored the new cacheId by
         * then, so the old directory no longer matches and is deleted.
         */
        override fun run() {
            delegate.release(source)
            mediaPlayer.release(source)
            manager.release()
            owner.cleanCacheDir()
        }
    }


    @AnyThread
    override fun addListener(listener: AudioMsgPlayerListener) {
        synchronized(this) {
            listeners.add(listener)
        }
    }

    /**
     * Добавить listener событий загрузки
     */
    @AnyThread
    fun addLoadListener(listener: LoadListener) {
        loadListeners.add(listener)
    }


    @AnyThread
    override fun removeListener(listener: AudioMsgPlayerListener) {
        synchronized(this) {
            listeners.remove(listener)
        }
    }

    @AnyThread
    override fun play(source: Source) {
        // Only the callback is handed over here. The lock, the released check and the play happen
        // whenever the dispatcher completes it, so an IllegalStateException surfaces there and not
        // to this caller.
        dispatchAction {
            synchronized(this@DefaultAudioMsgPlayer) {
                check(!state.isReleased) { "Player is released" }
                ensurePlayerReady()
                state.mediaPlayer.play(source)
            }
        }
    }

    @AnyThread
    override fun setTracks(
        source: Source,
        tracks: List<AudioMsgTrack>
    ) {
        // The common pattern: check throws IllegalStateException once released, then lazy
        // initialisation runs. The call goes to whichever player is current, and the lock keeps
        // reset from swapping it mid-call.
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            state.mediaPlayer.setTracks(source, tracks)
        }
    }

    @AnyThread
    override fun setVolume(source: Source, volume: Float) {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            state.mediaPlayer.setVolume(source, volume)
        }
    }

    @AnyThread
    override fun playTrack(source: Source, track: AudioMsgTrack) {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            state.mediaPlayer.playTrack(source, track)
        }
    }

    @AnyThread
    override fun pause(source: Source) {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            state.mediaPlayer.pause(source)
        }
    }

    @AnyThread
    override fun clear(source: Source) {
        // Clearing means replacing the track list with an empty one, so it has the same checks and
        // events as setTracks.
        setTracks(source, emptyList())
    }

    @AnyThread
    override fun prefetch(
        source: Source,
        tag: PrefetchTag,
        tracks: Collection<AudioMsgTrack>
    ) {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            // The prefetch delegate shares its file loader, and therefore its cache directory,
            // with the current media player.
            state.prefetchDelegate.prefetch(source, tag, tracks)
        }
    }

    @AnyThread
    override fun cancelPrefetch(
        source: Source,
        tag: PrefetchTag,
        tracks: Collection<AudioMsgTrack>
    ) {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            state.prefetchDelegate.cancel(source, tag, tracks)
        }
    }

    @AnyThread
    override fun currentTrack(): AudioMsgTrack? {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            return state.mediaPlayer.currentTrack()
        }
    }

    @AnyThread
    override fun currentSpeed(): Speed {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            return state.mediaPlayer.currentSpeed()
        }
    }

    @AnyThread
    override fun tracks(): List<AudioMsgTrack> {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            return state.mediaPlayer.tracks()
        }
    }

    @AnyThread
    override fun isPlaying(): Boolean {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            return state.mediaPlayer.isPlaying()
        }
    }

    @AnyThread
    override fun isAvailable(): Boolean {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            return state.mediaPlayer.isAvailable()
        }
    }

    @AnyThread
    override fun isPaused(): Boolean {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            return state.mediaPlayer.isPaused()
        }
    }

    @AnyThread
    override fun isReleased(): Boolean {
        synchronized(this) {
            // Unlike the other queries this does not throw once released. On a fresh instance,
            // asking the media player triggers full initialisation first.
            if (state.isReleased) return true
            ensurePlayerReady()
            return state.mediaPlayer.isReleased()
        }
    }

    @AnyThread
    override fun isLooping(): Boolean {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            return state.mediaPlayer.isLooping()
        }
    }

    @AnyThread
    override fun volume(): Float {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            return state.mediaPlayer.volume()
        }
    }

    @AnyThread
    override fun stopPrefetch(source: Source) {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            state.prefetchDelegate.stop(source)
        }
    }

    @AnyThread
    override fun togglePlayback(source: Source) {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            // isPlaying and pause re-enter the same monitor, which Java allows. play is
            // dispatched, so it runs after this lock is released and only if the dispatcher
            // completes it.
            if (isPlaying()) {
                pause(source)
            } else {
                play(source)
            }
        }
    }


    @AnyThread
    override fun reset(source: Source) {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()

            // The new id is stored first, so createCacheManager below and the queued ReleaseTask
            // cleanup both treat the new directory as current.
            config.cacheId = generateCacheId()
            val oldPlayer = state.mediaPlayer
            val oldDelegate = state.prefetchDelegate
            val oldManager = state.fileCacheManager

            // запоминаем треки и настройки старого плеера
            val tracks = oldPlayer.tracks()
            val currentTrack = oldPlayer.currentTrack()
            val volume = oldPlayer.volume()
            val speed = oldPlayer.currentSpeed()
            val speaker = oldPlayer.speakerType()
            // The position is captured so it can be restored after playTrack. Otherwise the
            // restarted track would begin from wherever playTrack puts it.
            val position = oldPlayer.position()
            val playing = oldPlayer.isPlaying()

            // отписываемся от событий старого плеера
            oldPlayer.removeListener(mediaListener)
            // освобождаем старый плеер в фоновом потоке
            loaderExecutor.submit(
                ReleaseTask(
                    oldDelegate,
                    oldPlayer,
                    oldManager,
                    this,
                    source
                )
            )

            // The new chain is built under the new cache directory. A single file loader is shared
            // by the new player and the new prefetch delegate, as in ensurePlayerReady.
            val cacheManager = createCacheManager()
            val fileLoader = createFileLoader(cacheManager)
            val newPlayer = createMediaPlayer(fileLoader)
            // Restore order traced for a paused track: setTracks, playTrack(current), volume,
            // speed, speaker, setPosition(saved), then pause. With no current track, only the list
            // and settings are restored.
            newPlayer.setTracks(source, tracks)
            if (currentTrack != null) {
                newPlayer.playTrack(source, currentTrack)
            }
            // восстановили
            newPlayer.setVolume(source, volume)
            newPlayer.setSpeed(source, speed)
            newPlayer.setSpeakerType(source, speaker)
            newPlayer.setPosition(source, position)
            // A track that was not playing is kept paused.
            if (currentTrack != null && !playing) {
                newPlayer.pause(source)
            }

            // Components are swapped only after the new player is configured. Because this whole
            // block holds the lock, other callers see either the old set or the fully restored new
            // one.
            state.mediaPlayer = newPlayer
            state.prefetchDelegate = createPrefetchDelegate(fileLoader)
            state.fileCacheManager = cacheManager
        }
    }

    @AnyThread
    override fun setSpeakerType(source: Source, type: SpeakerType) {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            state.mediaPlayer.setSpeakerType(source, type)
        }
    }

    @AnyThread
    override fun setSpeed(source: Source, speed: Speed) {
        synchronized(this) {
            check(!state.isReleased) { "Player is released" }
            ensurePlayerReady()
            state.apply {
                // Stored in config so that ensurePlayerReady can apply it to a player built later.
                // reset copies speed from the old player instead.
                config.speed = speed
                mediaPlayer.setSpeed(source, speed)
            }
        }
    }

    @AnyThread
    fun ensurePlayerReady() {
        synchronized(this) {
            // Idempotent after success. isInitialized is set only at the end, so if a create call
            // throws, the next call retries from scratch.
            if (state.isInitialized) return

            // при смене версии конфига сбрасываем идентификатор кеша
            if (config.version != 2) {
                // Clearing the id forces the block below to generate a fresh one. The directory
                // under the old id then stops being current and is deleted by the cleanup queued
                // at the end.
                config.cacheId = ""
                config.version = 2
            }

            if (config.cacheId.isEmpty()) {
                // Если кэш пуст, генерируем айдишник и сохраняем его в настройках
                config.cacheId = generateCacheId()
            }

            val cacheManager = createCacheManager()
            val fileLoader = createFileLoader(cacheManager)
            val mediaPlayer = createMediaPlayer(fileLoader)
            // The stored speed is applied through Sources.defaultSource() because no caller source
            // is available during lazy initialisation.
            mediaPlayer.setSpeed(Sources.defaultSource(), config.speed)

            state.mediaPlayer = mediaPlayer
            state.prefetchDelegate = createPrefetchDelegate(fileLoader)
            state.fileCacheManager = cacheManager
            state.isInitialized = true

            // Runs on the loader thread after the lock is released. Plugins are attached only
            // after the first cleanup pass, and from that thread, not the caller's.
            loaderExecutor.submit(Runnable {
                cleanCacheDir()
                notifyPlugins()
            })
        }
    }

    /**
     * Создать и настроить кеш-менеджер
     */
    private fun createCacheManager(): FileCacheManager {
        // The subdirectory is named by the cache id, so switching ids moves all caching to a new
        // sibling folder under cacheDir.
        return cacheManagerFactory(File(cacheDir, config.cacheId))
    }

    /**
     * Создать и настроить файловый даунлодер
     */
    private fun createFileLoader(cacheManager: FileCacheManager): FileLoader {
        // Each loader gets its own LoadEventForwarder, but all forwarders relay into the shared
        // loadListeners.
        return DefaultFileLoader(
            cacheManager,
            ioExecutor,
            LoadEventForwarder()
        )
    }

    /**
     * Создать и настроить медиплеер
     */
    private fun createMediaPlayer(fileLoader: FileLoader): MediaPlayer {
        // The lambda lets DefaultMediaPlayer build OggTrackPlayer instances bound to this
        // particular file loader. The shared mediaListener is attached before the player is
        // returned.
        return DefaultMediaPlayer(context) {
            OggTrackPlayer(fileLoader)
        }.also {
            it.addListener(mediaListener)
        }
    }


    /**
     * Создать и настроить прогрев
     */
    private fun createPrefetchDelegate(fileLoader: FileLoader): PrefetchDelegate {
        // A new forwarder is created per delegate, but every instance relays to the same listeners
        // list.
        return PrefetchDelegate(fileLoader, PrefetchEventForwarder())
    }

    /**
     * Передает действие в [actionDispatcher]
     */
    private fun dispatchAction(action: () -> Unit) {
        actionDispatcher(
            ActionCallback(action)
        )
    }

    /**
     * Удаляет старые кеш-диры и дополнительные директории
     */
    @WorkerThread
    private fun cleanCacheDir() {
        // Keeps only the subdirectory for the current config.cacheId and deletes every other entry
        // of cacheDir, files included. If listFiles returns null, nothing under cacheDir is
        // touched, but extraDirs are still deleted.
        val currentDir = File(cacheDir, config.cacheId)
        cacheDir.listFiles()?.forEach {
            if (it != currentDir) {
                deleteFile(it)
            }
        }
        extraDirs.forEach(::deleteFile)
    }

    /**
     * Генерирует новый айдишник кеша
     */
    private fun generateCacheId(): String {
        // A random UUID string, so each reset or first setup yields a directory name that does not
        // collide with earlier ones.
        return UUID.randomUUID().toString()
    }

    /**
     * Удаляет файл, проглатывая возможные исключения
     */
    private fun deleteFile(file: File) {
        try {
            // The Boolean result of deleteRecursively is ignored, so a partial deletion passes
            // silently. A SecurityException is swallowed, and any other Throwable is handed to
            // ThreadUtils.reportError without being rethrown.
            file.deleteRecursively()
        } catch (_: SecurityException) {

        } catch (t: Throwable) {
            ThreadUtils.reportError(t)
        }

    }

    /**
     * Уведомляет все плагины
     */
    private fun notifyPlugins() {
        // Each plugin receives this facade. The call runs on the loader thread queued by
        // ensurePlayerReady.
        plugins.forEach { it.attach(this) }
    }

    /**
     * Слушает события загрузки и ретранслирует их в [loadListeners]
     */
    @MainThread
    private inner class LoadEventForwarder: LoadEventListener {
        override fun onLoadSuccess(
            uri: Uri,
            file: File,
            pos: Long,
            skipMarker: Long,
            cacheBlockSize: Int,
            indexPath: String
        ) {
            // The assertion enforces the main-thread contract declared on the class. The loop then
            // walks a snapshot of loadListeners.
            ThreadUtils.assertMainThread()
            for (listener in loadListeners) {
                listener.onLoadSuccess(uri, file, pos, skipMarker, cacheBlockSize, indexPath)
            }
        }

        override fun onLoadError(uri: Uri, error: Throwable) {
            ThreadUtils.assertMainThread()
            for (listener in loadListeners) {
                listener.onLoadError(uri, error)
            }
        }
    }

    /**
     * Слушает события прогрева и ретранслирует их в [listeners]
     */
    private inner class PrefetchEventForwarder: PrefetchDelegateListener {
        /**
         * The delegate is replaced by this facade in every relayed prefetch event, so listeners
         * only ever see the public player.
         */
        override fun onPrefetchStarted(source: Source, track: AudioMsgTrack, uri: Uri) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onPrefetchStarted(this@DefaultAudioMsgPlayer, source, track, uri)
            }
        }

        override fun onPrefetchError(source: Source, track: AudioMsgTrack, uri: Uri, error: Throwable) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onPrefetchError(this@DefaultAudioMsgPlayer, source, track, uri, error)
            }
        }

        override fun onPrefetchCompleted(source: Source, tracks: Collection<AudioMsgTrack>) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onPrefetchCompleted(this@DefaultAudioMsgPlayer, source, tracks)
            }
        }

        override fun onTrackPrefetched(source: Source, track: AudioMsgTrack, uri: Uri) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onTrackPrefetched(this@DefaultAudioMsgPlayer, source, track, uri)
            }
        }

        override fun onPrefetchCancelled(source: Source, tracks: Collection<AudioMsgTrack>) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onPrefetchCancelled(this@DefaultAudioMsgPlayer, source, tracks)
            }
        }

    }

    /**
     * Считает, что вызывается из main-thread'а и ретранслирует событие на внешние listener'ы
     */
    @MainThread
    private inner class MediaListenerForwarder: MediaPlayerListener {
        /**
         * The internal player argument is ignored and this facade is passed instead, so listeners
         * cannot tell which internal player produced the event.
         */
        override fun onPlay(player: MediaPlayer, source: Source) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onPlay(this@DefaultAudioMsgPlayer, source)
            }
        }

        override fun onVolumeChanged(player: MediaPlayer, source: Source, volume: Float) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onVolumeChanged(this@DefaultAudioMsgPlayer, source, volume)
            }
        }

        override fun onTrackStarted(player: MediaPlayer, source: Source, track: AudioMsgTrack) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onTrackStarted(this@DefaultAudioMsgPlayer, source, track)
            }
        }

        override fun onProgress(player: MediaPlayer, source: Source, track: AudioMsgTrack, progress: Float) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onProgress(this@DefaultAudioMsgPlayer, source, track, progress)
            }
        }

        override fun onTrackLoaded(player: MediaPlayer, source: Source, track: AudioMsgTrack, uri: Uri) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onTrackLoaded(this@DefaultAudioMsgPlayer, source, track, uri)
            }
        }

        override fun onPlayError(player: MediaPlayer, source: Source, track: AudioMsgTrack, uri: Uri, error: Throwable) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onPlayError(this@DefaultAudioMsgPlayer, source, track, uri, error)
            }
        }

        override fun onTrackError(player: MediaPlayer, source: Source, track: AudioMsgTrack, error: Throwable) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onTrackError(this@DefaultAudioMsgPlayer, source, track, error)
            }
        }

        override fun onSpeakerChanged(player: MediaPlayer, source: Source, type: SpeakerType) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onSpeakerChanged(this@DefaultAudioMsgPlayer, source, type)
            }
        }

        override fun onSpeedChanged(player: MediaPlayer, source: Source, speed: Speed) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onSpeedChanged(this@DefaultAudioMsgPlayer, source, speed)
            }
        }

        override fun onTracksChanged(player: MediaPlayer, source: Source, tracks: List<AudioMsgTrack>) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onTracksChanged(this@DefaultAudioMsgPlayer, source, tracks)
            }
        }

        override fun onTrackPaused(player: MediaPlayer, source: Source, track: AudioMsgTrack) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onTrackPaused(this@DefaultAudioMsgPlayer, source, track)
            }
        }

        /**
         * The load-started event is relayed under a different listener method name,
         * onTrackLoading.
         */
        override fun onTrackLoadStarted(player: MediaPlayer, source: Source, track: AudioMsgTrack, uri: Uri) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onTrackLoading(this@DefaultAudioMsgPlayer, source, track, uri)
            }
        }

        override fun onTrackStopped(player: MediaPlayer, source: Source, track: AudioMsgTrack) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onTrackStopped(this@DefaultAudioMsgPlayer, source, track)
            }
        }

        override fun onTrackLoadFinished(player: MediaPlayer, source: Source, track: AudioMsgTrack, uri: Uri) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onTrackLoadFinished(this@DefaultAudioMsgPlayer, source, track, uri)
            }
        }

        override fun onTrackFinished(player: MediaPlayer, source: Source, track: AudioMsgTrack) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onTrackFinished(this@DefaultAudioMsgPlayer, source, track)
            }
        }

        /**
         * Relayed separately from onTrackFinished. Each internal event maps one-to-one onto its
         * listener method.
         */
        override fun onTrackEnded(player: MediaPlayer, source: Source, track: AudioMsgTrack) {
            ThreadUtils.assertMainThread()
            for (listener in listeners) {
                listener.onTrackEnded(this@DefaultAudioMsgPlayer, source, track)
            }
        }
    }
}
