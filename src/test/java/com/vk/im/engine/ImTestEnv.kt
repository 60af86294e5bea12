/*
 * Because env is the shared process-wide instance, only the server and the token are new for each
 * ImTestEnv; the token is saved before the auth bridge is refreshed, and close stops the server.
 */
package com.vk.im.engine

import com.vk.api.sdk.VK
import com.vk.bridges.AuthBridge
import java.io.Closeable
import localserver.LocalApiServer
import localserver.im
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment

/** The Application's engine environment, signed in as [ME] on a new local API server. */
class ImTestEnv : Closeable {
    val server: LocalApiServer = LocalApiServer.start()
    val env = ImEngineEnvironment.instance

    init {
        VK.saveAccessToken(RuntimeEnvironment.getApplication(), ME, server.issueToken(ME), null, false)
        AuthBridge.authBridge.refresh()
    }

    /**
     * Stores the user's JSON on the server keyed by id; blocked sets blacklisted to 1 instead of
     * 0, and deactivated adds deactivated = deleted.
     */
    fun addServerUser(id: Int, name: String, blocked: Boolean = false, deactivated: Boolean = false) {
        val user = JSONObject().put("id", id).put("first_name", name).put("last_name", "X").put("blacklisted", if (blocked) 1 else 0)
        server.im.users[id] = if (deactivated) user.put("deactivated", "deleted") else user
    }

    override fun close() = server.close()

    companion object {
        const val ME = 1
    }
}
