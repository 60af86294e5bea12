/*
 * Wraps an AudioPlayer so that playback paused for lack of network resumes once a network becomes
 * available. start registers a ConnectivityManager callback, while stop and release unregister it;
 * the registered flag makes repeated calls no-ops. On Android N and later the default-network
 * callback is used, and on earlier versions a request built from builder defaults. The callback
 * starts playback only when the player is PAUSED and MusicPrefs records that the pause was caused
 * by the network.
 */
package com.vk.audioipc.player

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest

import com.vk.audioipc.core.AudioPlayer
import com.vk.audioipc.core.AudioPlayerWrapper
import com.vk.core.util.OsUtil
import com.vk.music.prefs.MusicPrefs
import com.vk.music.player.PlayState

class AudioPlayerNetworkStateListener(
    private val connectivityManager: ConnectivityManager,
    player: AudioPlayer
) : AudioPlayerWrapper(player) {

    /**
     * The callback holds this wrapper, so its start call goes through this class's start;
     * registering again there is skipped by the flag.
     */
    private val networkCallback = NetworkStateCallback(this)
    private var registered = false
    private val networkRequest = NetworkRequest.Builder().build()

    private fun supportsDefaultNetworkCallback(): Boolean {
        return OsUtil.isAtLeastN()
    }

    private fun registerNetworkCallback() {
        if (!registered) {
            if (supportsDefaultNetworkCallback()) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback)
            } else {
                connectivityManager
                    .registerNetworkCallback(
                        networkRequest,
                        networkCallback
                )
            }
            registered = true
        }
    }

    private fun unregisterNetworkCallback() {
        if (registered) {
            connectivityManager.unregisterNetworkCallback(networkCallback)
            registered = false
        }
    }

    override fun start() {
        registerNetworkCallback()
        super.start()
    }

    override fun stop() {
        unregisterNetworkCallback()
        super.stop()
    }

    override fun release() {
        unregisterNetworkCallback()
        super.release()
    }

    private class NetworkStateCallback(private val player: AudioPlayer) : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            val prefs = MusicPrefs.getInstance()
            val isPausedByNetwork = prefs.isPausedByNetwork()
            val currentPlayState = player.getPlayState()
            // Both conditions must hold. For example, a user pause (isPausedByNetwork false) stays
            // paused, and a player that is already playing is left alone.
            if (currentPlayState == PlayState.PAUSED) {
                if (isPausedByNetwork) {
                    player.start()
                }
            }
        }
    }

}
