/*
 * Requests arrive through a Messenger whose handler runs on the main looper. Anything that does
 * not deserialize to a Request is ignored, and the sender's replyTo Messenger stands for the
 * client. Registered clients receive every broadcast, while the answers to register, unregister
 * and sync go straight to the requester. index stays -1 until a track is played, and state moves
 * through IDLE, PLAYING, PAUSED and STOPPED as requests and the output's onEnd callback drive
 * playback. The network callback is set up on the first play and removed in onDestroy.
 */
package com.vk.audioipc.service

import android.app.Service
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.vk.audioipc.communication.ServiceCmd
import com.vk.audioipc.communication.commands.service.request.PauseCmd
import com.vk.audioipc.communication.commands.service.request.PlayTrackCmd
import com.vk.audioipc.communication.commands.service.request.RegisterCmd
import com.vk.audioipc.communication.commands.service.request.SetTracksCmd
import com.vk.audioipc.communication.commands.service.request.StartCmd
import com.vk.audioipc.communication.commands.service.request.StopCmd
import com.vk.audioipc.communication.commands.service.request.SyncCmd
import com.vk.audioipc.communication.commands.service.request.UnregisterCmd
import com.vk.audioipc.communication.commands.service.response.connection.OnRegisterSuccessCmd
import com.vk.audioipc.communication.commands.service.response.connection.OnSyncEmptySuccessCmd
import com.vk.audioipc.communication.commands.service.response.connection.OnSyncSuccessCmd
import com.vk.audioipc.communication.commands.service.response.connection.OnUnregisterOnServiceCmd
import com.vk.audioipc.communication.commands.service.response.exception.OnIllegalActionExceptionCmd
import com.vk.audioipc.communication.commands.service.response.player.OnCompleteCmd
import com.vk.audioipc.communication.commands.service.response.player.OnPauseCmd
import com.vk.audioipc.communication.commands.service.response.player.OnPlayCmd
import com.vk.audioipc.communication.commands.service.response.player.OnPlayProgressChangedCmd
import com.vk.audioipc.communication.commands.service.response.player.OnPlayerStoppedCmd
import com.vk.audioipc.communication.commands.service.response.player.OnTrackChangedCmd
import com.vk.audioipc.communication.commands.service.response.player.OnTrackListChangedCmd
import com.vk.audioipc.communication.commands.service.response.player.OnTrackListCompleteCmd
import com.vk.audioipc.communication.model.action.Request
import com.vk.audioipc.communication.model.action.Response
import com.vk.audiomsg.player.trackplayer.oggtrackplayer.OggAudioOutput
import com.vk.auidoipc.communication.commands.serializer.BaseActionSerializeManager
import com.vk.dto.music.MusicTrack
import com.vk.music.player.LoopMode
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerMode
import com.vk.music.prefs.MusicPrefs

/**
 * The playback service: keeps the track list and plays it through [OggAudioOutput], answering its
 * clients' requests with the response commands that ResponseClientActionProcessor applies.
 * Losing the network while it plays pauses it and marks the pause in [MusicPrefs], so that
 * AudioPlayerNetworkStateListener starts it again when the network returns.
 */
class AudioPlayerService : Service(), OggAudioOutput.Listener {

    private val serializer = BaseActionSerializeManager.INSTANCE
    /**
     * An ordered set: broadcasts go in registration order, and a Messenger already present is not
     * added twice.
     */
    private val clients = LinkedHashSet<Messenger>()
    private val tracks = ArrayList<MusicTrack>()
    private var mode = PlayerMode.AUDIO
    /**
     * -1 means no track is chosen; syncAnswer checks for it, while current() reads tracks[index]
     * without a check.
     */
    private var index = -1
    private var state = PlayState.IDLE
    private val output = OggAudioOutput(this)
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        (serializer.deserialize(msg.data) as? Request)?.let { onRequest(it.cmd, msg.replyTo) }
        true
    }
    private val messenger = Messenger(handler)
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    override fun onBind(intent: Intent?): IBinder = messenger.binder

    private fun onRequest(cmd: ServiceCmd, client: Messenger) {
        when (cmd) {
            is RegisterCmd -> {
                // isEmpty is read before the add, so only a client that finds no one registered
                // gets isFirstRegister true. If A registers first it gets true, and B registering
                // after it gets false.
                send(client, OnRegisterSuccessCmd(clients.isEmpty(), output.position()))
                clients.add(client)
            }
            is UnregisterCmd -> {
                clients.remove(client)
                // The client has already been removed, so this answer goes to it directly rather
                // than by broadcast.
                send(client, OnUnregisterOnServiceCmd())
            }
            is SyncCmd -> send(client, syncAnswer())
            is SetTracksCmd -> {
                // Replacing resets the output, index and state, while appending leaves playback as
                // it is. Appending 2 tracks to 3 keeps the index and broadcasts all 5 descriptors.
                if (!cmd.append) {
                    output.open(0L)
                    tracks.clear()
                    index = -1
                    state = PlayState.IDLE
                }
                tracks.addAll(cmd.tracks)
                mode = cmd.mode
                broadcast(OnTrackListChangedCmd(tracks.map { it.descriptor }))
            }
            is PlayTrackCmd -> play(cmd.position)
            is StartCmd -> when {
                tracks.isEmpty() -> broadcast(OnIllegalActionExceptionCmd("No tracks to play"))
                state == PlayState.PAUSED -> {
                    output.start()
                    onPlaying()
                }
                // Any state other than PLAYING starts a track. After a new list, index -1 gives
                // play(0); after StopCmd, the kept index replays that track from its start. While
                // PLAYING, no branch matches and nothing happens.
                state != PlayState.PLAYING -> play(maxOf(index, 0))
            }
            is PauseCmd -> pause()
            is StopCmd -> {
                output.open(0L)
                state = PlayState.STOPPED
                broadcast(OnPlayerStoppedCmd())
            }
        }
    }

    private fun pause() {
        // Only a playing service pauses; in any other state no OnPauseCmd is sent.
        if (state == PlayState.PLAYING) {
            output.pause()
            state = PlayState.PAUSED
            broadcast(OnPauseCmd(index, current().descriptor, output.position(), System.currentTimeMillis()))
        }
    }

    /**
     * Callers must hold a valid index, since -1 or an index past the end of the list throws.
     */
    private fun current() = tracks[index]

    private fun syncAnswer(): ServiceCmd = if (index < 0) {
        // Volume 1, speed 1 and shuffle off are fixed values, as are the same fields and
        // LoopMode.NONE in the full answer.
        OnSyncEmptySuccessCmd(1f, 1f, false, output.position())
    } else {
        OnSyncSuccessCmd(tracks.map { it.descriptor }, index, current().descriptor, mode, state,
            progress(output.position()), output.position(), 1f, 1f, false, LoopMode.NONE)
    }

    private fun play(position: Int) {
        index = position
        // The duration is multiplied by 1000, so a duration of 180 opens the output with 180000,
        // the same scale that progress() divides by.
        output.open(current().duration * 1000L)
        output.start()
        broadcast(OnTrackChangedCmd(index, current().descriptor, true))
        onPlaying()
    }

    private fun onPlaying() {
        state = PlayState.PLAYING
        // Every start clears the network-pause mark, so only a pause coming from onLost leaves it
        // set.
        MusicPrefs.getInstance().setPausedByNetwork(false)
        broadcast(OnPlayCmd(index, current().descriptor))
        // Created once, on the first play, and kept until onDestroy.
        if (networkCallback == null) {
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onLost(network: Network) {
                    // onLost runs on a system thread, so the check and the pause are posted to the
                    // main-looper handler, where requests also run.
                    handler.post {
                        if (state == PlayState.PLAYING) {
                            // Set only while playing, so a service that is already paused or
                            // stopped is not marked.
                            MusicPrefs.getInstance().setPausedByNetwork(true)
                            pause()
                        }
                    }
                }
            }.also { getSystemService(ConnectivityManager::class.java).registerDefaultNetworkCallback(it) }
        }
    }

    /**
     * The fraction of the track played: 50000 ms of a track with duration 200 gives 50000 / 200000
     * = 0.25. A zero duration gives 0 instead of dividing by zero.
     */
    private fun progress(positionMs: Long) = if (current().duration == 0) 0f else positionMs / (current().duration * 1000f)

    override fun onProgress(positionMs: Long) {
        broadcast(OnPlayProgressChangedCmd(index, current().descriptor, progress(positionMs)))
    }

    override fun onEnd() {
        broadcast(OnCompleteCmd(index, current().descriptor))
        // With 3 tracks, the end of index 1 leads to play(2), while the end of index 2 ends the
        // list and the state becomes STOPPED.
        if (index + 1 < tracks.size) {
            play(index + 1)
        } else {
            state = PlayState.STOPPED
            broadcast(OnTrackListCompleteCmd())
        }
    }

    private fun broadcast(cmd: ServiceCmd) = clients.forEach { send(it, cmd) }

    private fun send(client: Messenger, cmd: ServiceCmd) {
        client.send(Message.obtain().apply { data = serializer.serialize(Response(cmd)) })
    }

    override fun onDestroy() {
        networkCallback?.let { getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(it) }
        output.pause()
        super.onDestroy()
    }
}
