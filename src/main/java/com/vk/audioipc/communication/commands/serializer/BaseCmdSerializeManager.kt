/*
 * Stores the whole command under one key and reads it back from the same key.
 */
package com.vk.audioipc.communication.commands.serializer

import android.os.Bundle
import com.vk.audioipc.communication.ServiceCmd
import com.vk.audioipc.communication.model.action.unknown.UnknownCmd
import com.vk.audioipc.core.SerializeManager

/**
 * Encodes a command, with its fields, as the one serializable value of a Bundle.
 */
class BaseCmdSerializeManager : SerializeManager<ServiceCmd> {

    override fun serialize(payload: ServiceCmd): Bundle = Bundle().apply { putSerializable(CMD_KEY, payload) }

    /**
     * A missing key, a read failure or a value that is not a ServiceCmd all yield an UnknownCmd
     * rather than null or an exception.
     */
    override fun deserialize(saved: Bundle): ServiceCmd =
        runCatching { saved.getSerializable(CMD_KEY) as? ServiceCmd }.getOrNull() ?: UnknownCmd()

    companion object {
        private const val CMD_KEY = "cmd"

        // A single shared instance, since the class keeps no state.
        @JvmField
        val INSTANCE = BaseCmdSerializeManager()
    }
}
