/*
 * Converts a payload to a Bundle for Message data, and back.
 */
package com.vk.audioipc.core

import android.os.Bundle

interface SerializeManager<T> {
    fun serialize(payload: T): Bundle
    fun deserialize(saved: Bundle): T
}
