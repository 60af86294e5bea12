package com.vk.im.engine.models

import android.util.SparseArray

/**
 * Entities found by id.
 */
class EntityIntMap<T>(val cached: SparseArray<T> = SparseArray()) {

    /**
     * Null when the id was not found.
     */
    fun getCached(id: Int): T? = cached[id]
}
