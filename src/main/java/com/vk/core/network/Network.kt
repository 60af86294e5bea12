package com.vk.core.network

import okhttp3.OkHttpClient

/** The app's shared OkHttp client: its settings (trust, host mapping) are the ones every request of the app uses. */
object Network {
    /**
     * Volatile, so a client set on one thread is seen by every caller.
     */
    @Volatile
    private var client = OkHttpClient()

    @JvmStatic
    fun client(): OkHttpClient = client

    /** Replaces the shared client, e.g. by one that trusts a server of this machine. */
    @JvmStatic
    fun setClient(client: OkHttpClient) {
        this.client = client
    }
}
