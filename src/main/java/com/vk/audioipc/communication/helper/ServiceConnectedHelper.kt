/*
 * Sends commands to a bound service over a Messenger, and queues them until the binding provides
 * one. The binding callbacks, send and unregister all lock the helper itself, so no message can be
 * queued after the flush on connect has run. register must come first for anything to be
 * delivered, and unregister drops whatever is still queued.
 */
package com.vk.audioipc.communication.helper

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import com.vk.audioipc.communication.ServiceAction
import com.vk.audioipc.communication.ServiceCmd
import com.vk.audioipc.communication.StateConnection
import com.vk.audioipc.communication.UnregisteredStateConnection
import com.vk.audioipc.communication.commands.service.request.RegisterCmd
import com.vk.audioipc.communication.commands.service.request.UnregisterCmd
import com.vk.audioipc.communication.model.action.Request
import com.vk.audioipc.core.SerializeManager
import com.vk.auidoipc.communication.commands.serializer.BaseActionSerializeManager
import java.util.ArrayList

/**
 * The client's connection to the player service: binds it, sends requests through its Messenger
 * (queued until bound), and gets the service's answers on [replyTo].
 */
class ServiceConnectedHelper(
    private val context: Context,
    private val service: Class<*>,
    private val replyTo: Messenger,
    private val serializer: SerializeManager<ServiceAction> = BaseActionSerializeManager.INSTANCE
) {

    /**
     * Volatile, so other threads read its latest value without the lock; in this code only
     * unregister sets it, back to UnregisteredStateConnection.
     */
    @Volatile
    var connection: StateConnection = UnregisteredStateConnection

    /**
     * Null until the service connects, and null again after a disconnect or unregister; send
     * queues messages whenever it is null.
     */
    private var messenger: Messenger? = null
    /**
     * True only while a bindService call has succeeded and unbind has not yet run; it stops a
     * second bind and an unbind of a connection that was never bound.
     */
    private var bound = false
    private val pending = ArrayList<Message>()

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // Locks the helper, not this ServiceConnection object, so the callback shares one
            // monitor with send and unregister.
            synchronized(this@ServiceConnectedHelper) {
                // A null binder returns early, leaving messenger null and the queue intact.
                messenger = Messenger(binder ?: return)
                pending.forEach { messenger!!.send(it) }
                pending.clear()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // bound stays true here, because the binding remains and Android calls
            // onServiceConnected again if the service comes back; sends queue in the meantime.
            synchronized(this@ServiceConnectedHelper) { messenger = null }
        }
    }

    /** Binds the service and registers this client with it. */
    fun register() {
        synchronized(this) {
            // If bindService returns false, bound stays false and the next register tries again.
            if (!bound) bound = context.bindService(Intent(context, service), serviceConnection, Context.BIND_AUTO_CREATE)
        }
        send(RegisterCmd())
    }

    fun send(cmd: ServiceCmd) {
        val message = Message.obtain().apply {
            data = serializer.serialize(Request(context.packageName, cmd))
            replyTo = this@ServiceConnectedHelper.replyTo
        }
        synchronized(this) {
            val m = messenger
            if (m != null) m.send(message) else pending.add(message)
        }
    }

    /** Leaves the service; [notifyService] sends it the unregister request first. */
    @JvmOverloads
    fun unregister(notifyService: Boolean = false) {
        if (notifyService) send(UnregisterCmd())
        synchronized(this) {
            // Unbinding a connection that is not bound throws IllegalArgumentException, hence the
            // check.
            if (bound) context.unbindService(serviceConnection)
            bound = false
            messenger = null
            pending.clear()
        }
        connection = UnregisteredStateConnection
    }
}
