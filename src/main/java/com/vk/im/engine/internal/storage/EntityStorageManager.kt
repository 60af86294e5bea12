package com.vk.im.engine.internal.storage

import android.util.SparseArray
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source

/**
 * Entities kept by id.
 */
class EntityStorageManager<T>(private val lock: Any, private val idOf: (T) -> Int) {

    private val entities = HashMap<Int, T>()

    fun get(ids: Collection<Int>): SparseArray<T> = synchronized(lock) {
        // Ids that are not stored are left out, not mapped to null.
        SparseArray<T>().apply { ids.forEach { id -> entities[id]?.let { put(id, it) } } }
    }

    fun put(values: Collection<T>) = synchronized(lock) {
        values.forEach { entities[idOf(it)] = it }
    }

    /**
     * The entities of ids from the source: CACHE reads the storage only, ACTUAL loads what the storage lacks,
     * NETWORK loads all; loaded ones are stored.
     */
    fun load(ids: Collection<Int>, source: Source, loader: (List<Int>) -> List<T>): EntityIntMap<T> {
        // NETWORK starts empty, so every id is fetched.
        val found = if (source == Source.NETWORK) SparseArray() else get(ids)
        // CACHE never calls the loader. E.g. ids [1,2,3] with 2 stored: ACTUAL loads [1,3].
        val missing = if (source == Source.CACHE) emptyList() else ids.filter { found[it] == null }
        if (missing.isNotEmpty()) {
            // Ids the loader does not return stay out of the result.
            val loaded = loader(missing)
            put(loaded)
            loaded.forEach { found.put(idOf(it), it) }
        }
        return EntityIntMap(found)
    }
}
