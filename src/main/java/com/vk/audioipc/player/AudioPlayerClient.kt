/*
 * Implements AudioPlayer without playing anything itself. Commands become request commands for the
 * service, and any sent before binding completes wait in ServiceConnectedHelper. Queries never
 * reach the service: they read the shared PlayerState under its lock, so they return only what the
 * processor last wrote from the service's answers. Listeners go into a set that the notify manager
 * also holds.
 */
package com.vk.audioipc.player

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Messenger
import com.vk.audioipc.communication.ServiceAction
import com.vk.audioipc.communication.ServiceCmd
import com.vk.audioipc.communication.commands.service.request.PauseCmd
import com.vk.audioipc.communication.commands.service.request.PlayTrackCmd
import com.vk.audioipc.communication.commands.service.request.SetTracksCmd
import com.vk.audioipc.communication.commands.service.request.StartCmd
import com.vk.audioipc.communication.commands.service.request.StopCmd
import com.vk.audioipc.communication.commands.service.request.SyncCmd
import com.vk.audioipc.communication.helper.ServiceConnectedHelper
import com.vk.audioipc.communication.notifier.AudioPlayerListenersNotifyManager
import com.vk.audioipc.communication.w.b.ResponseClientActionProcessor
import com.vk.audioipc.core.ActionHandler
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.AudioPlayerListener
import com.vk.audioipc.core.MusicTracksCache
import com.vk.audioipc.core.PlayerState
import com.vk.audioipc.core.ThreadSafeField
import com.vk.audioipc.service.AudioPlayerService
import com.vk.auidoipc.communication.commands.serializer.BaseActionSerializeManager
import com.vk.dto.music.MusicTrack
import com.vk.music.player.PauseReason
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The app's player: a client of [AudioPlayerService]. Commands go to the service as requests; its
 * answers, and the client's own events, are applied to the player state by the processor on a worker thread.
 */
class AudioPlayerClient(context: Context, private val tracksCache: MusicTracksCache) : AudioPlayer, ActionHandler<ServiceAction> {

    private val playerState = ThreadSafeField(PlayerState())
    private val listeners: MutableSet<AudioPlayerListener> = CopyOnWriteArraySet()
    private val notifyManager = AudioPlayerListenersNotifyManager(Handler(Looper.getMainLooper()), this, listeners)
    private val thread = HandlerThread("AudioPlayerClient").apply { start() }
    /**
     * Answers are handled on the HandlerThread's looper, off the main thread; returning true marks
     * each message as handled.
     */
    private val replyTo = Messenger(Handler(thread.looper) { msg ->
        handleAction(BaseActionSerializeManager.INSTANCE.deserialize(msg.data))
        true
    })
    private val connectedHelper = ServiceConnectedHelper(context, AudioPlayerService::class.java, replyTo)
    /**
     * Writes into the same playerState that the getters below read.
     */
    private val processor = ResponseClientActionProcessor(playerState, tracksCache, connectedHelper, notifyManager, {}, { System.currentTimeMillis() })

    /**
     * The property initializers above run first, so replyTo and the processor exist before any
     * answer to the register request can arrive.
     */
    init {
        connectedHelper.register()
    }

    override fun handleAction(action: ServiceAction) {
        processor.process(action)
    }

    private fun send(cmd: ServiceCmd) = connectedHelper.send(cmd)

    override fun addListener(listener: AudioPlayerListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: AudioPlayerListener) {
        listeners.remove(listener)
    }

    override fun setTracks(list: List<MusicTrack>) = setTracks(list, false)

    override fun addTracks(list: List<MusicTrack>) = setTracks(list, true)

    override fun replaceTracks(list: List<MusicTrack>) = setTracks(list, false)

    private fun setTracks(list: List<MusicTrack>, append: Boolean) {
        // The tracks are cached before the request goes out, since the service refers back to
        // tracks only by descriptor.
        tracksCache.addTracks(list)
        // The mode comes from the local PlayerState copy.
        send(SetTracksCmd(list, getPlayerMode(), append))
    }

    override fun getTracks() = playerState { it.trackList }

    override fun playTrack(track: MusicTrack, position: Int) = send(PlayTrackCmd(position))

    override fun start() = send(StartCmd())

    override fun pause(reason: PauseReason, runnable: Runnable) {
        // The runnable runs as soon as the request is sent, not when the service confirms the
        // pause.
        send(PauseCmd())
        runnable.run()
    }

    override fun pausePlayback() = send(PauseCmd())

    override fun stop() = send(StopCmd())

    override fun release() {
        // Sends UnregisterCmd before unbinding; quitSafely then stops the reply thread once the
        // messages already due have been handled.
        connectedHelper.unregister(true)
        thread.quitSafely()
    }

    override fun refreshState() {
        // The flag is set before SyncCmd goes out, because the answer can reach the reply thread
        // as soon as it is sent.
        processor.setSyncInProgress(true)
        send(SyncCmd())
    }

    override fun getPlayState() = playerState { it.playState }

    override fun getPlayerMode() = playerState { it.playerMode }
}
