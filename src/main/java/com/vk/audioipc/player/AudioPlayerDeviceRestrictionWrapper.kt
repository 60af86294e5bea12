/*
 * Wraps an AudioPlayer so that local music pauses when a restriction event names another device,
 * and keeps the shared message queue in step with playback. The init block subscribes to
 * MusicRestrictedEvent on the main thread. An event from a different device id, arriving while
 * music (not a podcast) is playing, pauses with reason QUEUE and, if a handler was set, sends an
 * OnDeviceRestrictionCmd carrying the other device's name. start starts the message queue; pause,
 * pausePlayback and stop stop it before delegating.
 */
package com.vk.audioipc.player

import android.annotation.SuppressLint

import com.vk.audioipc.communication.RequireActionHandler
import com.vk.audioipc.communication.ServiceAction
import com.vk.audioipc.communication.commands.service.response.player.OnDeviceRestrictionCmd
import com.vk.audioipc.communication.model.action.Event
import com.vk.audioipc.core.ActionHandler
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.AudioPlayerWrapper
import com.vk.music.common.Music
import com.vk.music.events.MusicRestrictedEvent
import com.vk.music.logger.MusicLogger
import com.vk.music.player.PauseReason
import com.vk.music.player.PlayerMode

import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers

@SuppressLint("CheckResult")
class AudioPlayerDeviceRestrictionWrapper(
    private val deviceId: String,
    player: AudioPlayer
) : AudioPlayerWrapper(player), RequireActionHandler {

    /**
     * A no-op callback, since nothing has to run after the event-driven pause.
     */
    private val emptyRunnable: Runnable = Runnable { }
    private var actionHandler: ActionHandler<ServiceAction>? = null

    init {
        Music.getEventBus().observe(MusicRestrictedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<MusicRestrictedEvent> { restrictedEvent: MusicRestrictedEvent ->
                val restrictedDeviceId = restrictedEvent.getDeviceId()
                val restrictedDeviceName = restrictedEvent.getDeviceName()
                val isPodcastCurrentlyPlaying = getPlayerMode() === PlayerMode.PODCAST
                MusicLogger.d(
                    "got stop playing music event: currentDeviceId =",
                    deviceId,
                    ", event : deviceId=",
                    restrictedDeviceId,
                    "deviceName=",
                    restrictedDeviceName
                )
                // An event carrying this device's own id never pauses it. For example, with
                // current id "A", an event for "B" during music pauses playback, while an event
                // for "A", or a podcast playing, leaves it untouched.
                if (deviceId != restrictedDeviceId && getPlayState().isPlaying() && !isPodcastCurrentlyPlaying) {
                    pause(PauseReason.QUEUE, emptyRunnable)
                    // A local copy lets the null check and the call see the same handler. With no
                    // handler set, the pause still happens but no command is sent.
                    val handler = actionHandler
                    if (null != handler) {
                        handler.handleAction(Event(OnDeviceRestrictionCmd(restrictedDeviceName)))
                    }
                }
            })

    }

    override fun setActionHandler(actionHandler: ActionHandler<ServiceAction>) {
        this.actionHandler = actionHandler
    }

    override fun pause(reason: PauseReason, runnable: Runnable) {
        // The queue is stopped before the inner player pauses, and likewise in pausePlayback and
        // stop.
        Music.getMessageQueue().stop()
        super.pause(reason, runnable)
    }

    override fun pausePlayback() {
        Music.getMessageQueue().stop()
        super.pausePlayback()
    }

    override fun start() {
        Music.getMessageQueue().start()
        super.start()
    }

    override fun stop() {
        Music.getMessageQueue().stop()
        super.stop()
    }
}
