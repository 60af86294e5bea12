/*
 * Holds the music parts that live for the whole process: one event bus, one running flag as the
 * message queue, and, in Components, the device-restriction handler and a player built on first
 * use. Events enter through post and reach only observers that were subscribed to a matching class
 * when the event was posted.
 */
package com.vk.music.common

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.provider.Settings
import android.widget.Toast
import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.MusicBackgroundStopper
import com.vk.audioipc.core.network.NetworkMusicTracksCache
import com.vk.audioipc.player.ActivityAppStateProvider
import com.vk.audioipc.player.AudioPlayerAppStateWrapper
import com.vk.audioipc.player.AudioPlayerClient
import com.vk.audioipc.player.AudioPlayerDeviceRestrictionWrapper
import com.vk.audioipc.player.AudioPlayerFilterWrapper
import com.vk.audioipc.player.AudioPlayerNetworkStateListener
import com.vk.core.util.AppContextHolder
import com.vk.music.stats.MusicStatsTracker
import com.vk.music.utils.ThrowableUtils
import com.vtosters.lite.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Executors

/**
 * The music components that the player classes share: the event bus, the message queue and the handlers.
 */
object Music {

    private val eventBus = EventBus()
    private val messageQueue = MessageQueue()

    @JvmStatic
    fun getEventBus(): EventBus = eventBus

    @JvmStatic
    fun getMessageQueue(): MessageQueue = messageQueue

    class EventBus {
        /**
         * Serialized so that post can be called from several threads at once; as a PublishSubject
         * it replays nothing to late subscribers.
         */
        private val subject = PublishSubject.create<Any>().toSerialized()

        fun post(event: Any) = subject.onNext(event)

        /**
         * Filters by instance check, so observing a superclass also receives its subclasses'
         * events.
         */
        fun <T> observe(type: Class<T>): Observable<T> = subject.ofType(type)
    }

    /** The queue of music messages: it runs only while playback runs. */
    class MessageQueue {
        /**
         * Volatile because start and stop may run on a different thread than the one reading the
         * flag.
         */
        @Volatile
        var isRunning = false
            private set

        fun start() {
            isRunning = true
        }

        fun stop() {
            isRunning = false
        }
    }

    fun interface DeviceRestrictionHandler {
        fun onDeviceRestriction(deviceName: String)
    }

    object Components {
        /**
         * A var, so the default handler, a long toast that names the device, can be replaced.
         */
        var deviceRestrictionHandler = DeviceRestrictionHandler { deviceName ->
            val context = AppContextHolder.context
            Toast.makeText(context, context.getString(R.string.music_device_restriction, deviceName), Toast.LENGTH_LONG).show()
        }

        private val throwableUtils = ThrowableUtils()

        fun throwableUtils() = throwableUtils

        /** The app's player: the service's client, without restricted tracks, one device at a time, paused by background and network. */
        @get:SuppressLint("HardwareIds")
        val player: AudioPlayer by lazy {
            val context = AppContextHolder.context
            // The tracks cache gets its own single-thread executor.
            val client = AudioPlayerClient(context, NetworkMusicTracksCache(Executors.newSingleThreadExecutor(), throwableUtils))
            val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
            // The restriction wrapper wraps the filtered client and is given the client itself as
            // its action handler.
            val oneDevice = AudioPlayerDeviceRestrictionWrapper(deviceId, AudioPlayerFilterWrapper(client)).apply { setActionHandler(client) }
            val network = AudioPlayerNetworkStateListener(context.getSystemService(ConnectivityManager::class.java), oneDevice)
            // The nesting, outermost first: app-state wrapper, background stopper, network
            // listener, device restriction, filter, client. The network listener is also passed to
            // the app-state wrapper on its own.
            AudioPlayerAppStateWrapper(MusicBackgroundStopper(network), ActivityAppStateProvider(), MusicStatsTracker(), network)
        }
    }
}
