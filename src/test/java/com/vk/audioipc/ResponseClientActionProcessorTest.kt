/*
 * Response commands are fed straight into ResponseClientActionProcessor, and the tests check the
 * effects on the shared PlayerState, on listeners through AudioPlayerListenersNotifyManager, on
 * ServiceConnectedHelper's connection and on PlayerPrefs. Notifications are posted to a
 * main-looper Handler, so process() idles the main looper after each batch, before any assertion
 * runs. The cache is pre-filled with tracks 11 and 12 so the ids in commands resolve from it. Two
 * listeners are registered: RecordingListener for track events, and an anonymous one that records
 * repeat, volume and mode changes into extra.
 */
package com.vk.audioipc

import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.widget.Toast
import org.robolectric.RuntimeEnvironment
import com.vk.audioipc.communication.CapturedStateConnection
import com.vk.audioipc.communication.RegisteredStateConnection
import com.vk.audioipc.communication.UnregisteredStateConnection
import com.vk.audioipc.communication.commands.service.response.OnBackgroundTimePlayedCmd
import com.vk.audioipc.communication.commands.service.response.connection.OnCapturedCmd
import com.vk.audioipc.communication.commands.service.response.connection.OnRegisterSuccessCmd
import com.vk.audioipc.communication.commands.service.response.connection.OnSyncSuccessCmd
import com.vk.audioipc.communication.commands.service.response.connection.OnUnregisterOnServiceCmd
import com.vk.audioipc.communication.commands.service.response.exception.OnNetworkExceptionCmd
import com.vk.audioipc.communication.commands.service.response.exception.OnPlayerExceptionCmd
import com.vk.audioipc.communication.commands.service.response.exception.OnTrackRestrictedExceptionCmd
import com.vk.audioipc.communication.commands.service.response.player.OnDeviceRestrictionCmd
import com.vk.audioipc.communication.commands.service.response.player.OnPlayCmd
import com.vk.audioipc.communication.commands.service.response.player.OnRepeatStateChangedCmd
import com.vk.audioipc.communication.commands.service.response.player.OnTrackListChangedCmd
import com.vk.audioipc.communication.commands.service.response.volume.OnVolumeChangedCmd
import com.vk.audioipc.communication.helper.ServiceConnectedHelper
import com.vk.audioipc.communication.model.action.Response
import com.vk.audioipc.communication.notifier.AudioPlayerListenersNotifyManager
import com.vk.audioipc.communication.w.b.ResponseClientActionProcessor
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.AudioPlayerListener
import com.vk.audioipc.core.PlayerState
import com.vk.audioipc.core.ThreadSafeField
import com.vk.audioipc.core.network.NetworkMusicTracksCache
import com.vk.audioipc.core.preference.PlayerPrefs
import com.vk.audioipc.player.AudioPlayerClient
import com.vk.audioipc.service.AudioPlayerService
import com.vk.music.player.LoopMode
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerMode
import com.vk.music.utils.ThrowableUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ResponseClientActionProcessorTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shared state: the processor writes into it and the tests read it back with get().
     */
    private val state = ThreadSafeField(PlayerState())
    private val cache = NetworkMusicTracksCache(Executors.newSingleThreadExecutor(), ThrowableUtils())
        .apply { addTracks(listOf(track(11), track(12))) }
    private val helper = ServiceConnectedHelper(app, AudioPlayerService::class.java, Messenger(Handler(Looper.getMainLooper())))
    private val player: AudioPlayer = AudioPlayerClient(app, cache)
    private val listener = RecordingListener()
    private val extra = mutableListOf<String>()
    private val listeners = setOf<AudioPlayerListener>(listener, object : AudioPlayerListener {
        override fun onRepeatStateChanged(player: AudioPlayer, state: LoopMode) { extra += "repeat $state" }
        override fun onVolumeChanged(player: AudioPlayer, volume: Float) { extra += "volume $volume" }
        override fun onPlayerModeChanged(player: AudioPlayer, mode: PlayerMode) { extra += "mode $mode" }
        // Checks that background-time callbacks name the same client player that was given to the
        // notify manager.
        override fun onBackgroundTimePlayedMs(player: AudioPlayer, timePlayedInBackgroundMs: Long) { assertSame(this@ResponseClientActionProcessorTest.player, player) }
    })
    /**
     * The last two arguments are an empty callback and a supplier that always returns 42L. The
     * tests show that 42 becomes lastPlayedDate.
     */
    private val processor = ResponseClientActionProcessor(state, cache, helper,
        AudioPlayerListenersNotifyManager(Handler(Looper.getMainLooper()), player, listeners), {}, { 42L })

    /**
     * Commands are handled in argument order, and queued notifications run only after the whole
     * batch, when the looper is idled.
     */
    private fun process(vararg cmds: com.vk.audioipc.communication.ServiceCmd) {
        cmds.forEach { processor.process(Response(it)) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun appliesResponsesToStateAndListeners() {
        process(OnTrackListChangedCmd(listOf("5_11", "5_12")), OnPlayCmd(1, "5_12"), OnRepeatStateChangedCmd(LoopMode.LIST), OnVolumeChangedCmd(0.5f))
        // Repeat and volume changes do not appear here, because RecordingListener overrides only
        // track callbacks. They show up in extra instead.
        assertEquals(listOf("list [11, 12]", "play 1 12"), listener.events)
        assertEquals(listOf("repeat LIST", "volume 0.5"), extra)
        // After OnPlayCmd(1, "5_12") the state records PLAYING at index 1.
        assertEquals(PlayState.PLAYING, state.get().playState)
        assertEquals(1, state.get().currentTrackIndex)

        // Background time and last-played date are both written to PlayerPrefs. The 42 comes from
        // the supplier given to the processor.
        process(OnBackgroundTimePlayedCmd(5000))
        assertEquals(5000L, PlayerPrefs.getInstance().backgroundTimePlayed)
        assertEquals(42L, PlayerPrefs.getInstance().lastPlayedDate)
    }

    @Test
    fun syncAppliesOnlyWhenAsked() {
        val sync = OnSyncSuccessCmd(listOf("5_11", "5_12"), 0, "5_11", PlayerMode.AUDIO, PlayState.PAUSED, 0.5f, 500, 1f, 1f, true, LoopMode.TRACK)
        // Until setSyncInProgress(true) is called, a sync response is ignored and produces no
        // listener events.
        process(sync)
        assertEquals(emptyList<String>(), listener.events)
        processor.setSyncInProgress(true)
        process(sync)
        // A sync replays the full state as events: the track list, a non-user change to index 0,
        // then a pause because the sync carries PAUSED.
        assertEquals(listOf("list [11, 12]", "change 0 11 false", "pause 0 11"), listener.events)
        // The mode passes through LOADING before the synced AUDIO mode. Only the first three extra
        // entries are checked.
        assertEquals(listOf("mode LOADING", "mode AUDIO", "repeat TRACK"), extra.take(3))
        assertEquals(true, state.get().shuffleState)
        // Applying a sync clears the in-progress flag, so the same sync sent again would be
        // ignored.
        assertEquals(false, processor.isSyncInProgress)
    }

    @Test
    fun connectionFollowsRegistration() {
        // With false as its first argument, OnRegisterSuccessCmd leaves the connection registered;
        // with true, as below, it goes straight to captured.
        process(OnRegisterSuccessCmd(false, 0))
        assertSame(RegisteredStateConnection, helper.connection)
        process(OnCapturedCmd())
        assertSame(CapturedStateConnection, helper.connection)
        // Unregistering drops the connection from captured back to unregistered.
        process(OnUnregisterOnServiceCmd())
        assertSame(UnregisteredStateConnection, helper.connection)
        process(OnRegisterSuccessCmd(true, 0))
        assertSame(CapturedStateConnection, helper.connection)
    }

    @Test
    fun errorsReachListenersAsTheirExceptions() {
        // Network and restricted-track errors reach listeners but leave the play state at PLAYING.
        process(OnPlayCmd(0, "5_11"), OnNetworkExceptionCmd("offline"), OnTrackRestrictedExceptionCmd("5_12"))
        // The restricted-track message is built from the id, giving "Track 5_12 is restricted".
        assertEquals(listOf("play 0 11", "error NetworkException offline", "error TrackRestrictedException Track 5_12 is restricted"), listener.events)
        assertEquals(PlayState.PLAYING, state.get().playState)
        // Unlike the two errors above, a player exception also sets the state to STOPPED.
        process(OnPlayerExceptionCmd("broken"))
        assertEquals("error PlayerException broken", listener.events.last())
        assertEquals(PlayState.STOPPED, state.get().playState)
    }

    @Test
    fun deviceRestrictionIsShownOnTheMainThread() {
        // A device restriction shows a long toast that contains the message. The looper idle in
        // process() is what lets the toast appear.
        process(OnDeviceRestrictionCmd("Kitchen speaker"))
        assertEquals(true, ShadowToast.getTextOfLatestToast().contains("Kitchen speaker"))
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }
}
