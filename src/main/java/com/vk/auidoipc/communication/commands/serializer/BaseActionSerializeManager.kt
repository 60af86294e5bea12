/*
 * Converts ServiceAction values to and from Android Bundles. Each action becomes a bundle holding
 * a string type tag and its command, which the injected cmdSerializer turns into a nested bundle.
 * deserialize reverses this. The BundleKeys and ActionType strings are the contract both
 * directions share. Any bundle that cannot be matched becomes an UnknownAction carrying the
 * original bundle.
 */
package com.vk.auidoipc.communication.commands.serializer

import android.os.Bundle
import com.vk.audioipc.communication.ServiceAction
import com.vk.audioipc.communication.ServiceCmd
import com.vk.audioipc.communication.commands.serializer.BaseCmdSerializeManager
import com.vk.audioipc.communication.model.action.Event
import com.vk.audioipc.communication.model.action.Request
import com.vk.audioipc.communication.model.action.Response
import com.vk.audioipc.communication.model.action.unknown.UnknownAction
import com.vk.audioipc.communication.model.action.unknown.UnknownCmd
import com.vk.audioipc.core.SerializeManager

class BaseActionSerializeManager(
    private val cmdSerializer: SerializeManager<ServiceCmd> = BaseCmdSerializeManager.INSTANCE
) : SerializeManager<ServiceAction> {

    /**
     * Only Request also writes appPackage. For example, Response(cmd) yields type "response" plus
     * data holding cmdSerializer.serialize(cmd), and deserialize turns that back into a Response.
     */
    override fun serialize(payload: ServiceAction): Bundle = Bundle().apply {
        when (payload) {
            is Request -> {
                putString(BundleKeys.typeKey, ActionType.requestType)
                putString(BundleKeys.appPackageKey, payload.appPackage)
                putBundle(BundleKeys.dataKey, cmdSerializer.serialize(payload.cmd))
            }
            is Response -> {
                putString(BundleKeys.typeKey, ActionType.responseType)
                putBundle(BundleKeys.dataKey, cmdSerializer.serialize(payload.cmd))
            }
            is Event -> {
                putString(BundleKeys.typeKey, ActionType.notificationType)
                putBundle(BundleKeys.dataKey, cmdSerializer.serialize(payload.cmd))
            }
        }
    }

    override fun deserialize(saved: Bundle): ServiceAction {
        // A bundle without the data entry is reported as unknown before any command parsing is
        // tried.
        if (!saved.containsKey(BundleKeys.dataKey)) return UnknownAction(saved, UnknownCmd())
        // The command is parsed before the type tag is read, so it is parsed even when the tag
        // then proves unknown.
        val cmd = cmdSerializer.deserialize(saved.getBundle(BundleKeys.dataKey)!!)

        return when (saved.getString(BundleKeys.typeKey)) {
            ActionType.requestType -> Request(
                saved.getString(BundleKeys.appPackageKey) ?: return UnknownAction(saved, UnknownCmd()),
                cmd
            )
            ActionType.responseType -> Response(cmd)
            ActionType.notificationType -> Event(cmd)
            else -> UnknownAction(saved, UnknownCmd())
        }
    }

    object BundleKeys {
        val typeKey = "type"
        val dataKey = "data"
        val appPackageKey = "appPackage"
    }

    object ActionType {
        val requestType = "request"
        val responseType = "response"
        val notificationType = "notification"
    }

    companion object {
        /**
         * The shared instance is created on first use with the default command serializer.
         */
        val INSTANCE: SerializeManager<ServiceAction> by lazy { BaseActionSerializeManager() }
    }
}
