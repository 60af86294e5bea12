package com.vk.common.cache

import android.os.Parcel
import android.os.Parcelable
import com.vk.core.util.AppContextHolder
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Objects kept by key in files of the app's cache folder, written through a Parcel.
 */
object SerializerCache {

    /** What was saved under a key, or nothing. */
    class Entry<T>(private val value: T?) {
        fun get(): T? = value
    }

    /**
     * The folder is made again on each access, so a deleted cache folder comes back.
     */
    private val dir: File
        get() = File(AppContextHolder.context.cacheDir, "serializer_cache").apply { mkdirs() }

    /** The object saved under [key] (an empty entry when there is none or it can't be read), read on the IO scheduler when [async]. */
    inline fun <reified T : Parcelable> load(key: String, async: Boolean): Observable<Entry<T>> {
        val load = Observable.fromCallable { Entry(read(key, T::class.java)) }
        return if (async) load.subscribeOn(Schedulers.io()) else load
    }

    fun <T : Parcelable> read(key: String, type: Class<T>): T? {
        val file = File(dir, key)
        if (!file.exists()) return null
        // Reads and writes share one lock, so within this process a read never sees a file that
        // save is halfway through writing.
        val bytes = synchronized(this) { file.readBytes() }
        val parcel = Parcel.obtain()
        return try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            // Read with the type's class loader, matching the writeParcelable in save.
            parcel.readParcelable(type.classLoader, type)
        } catch (e: RuntimeException) {
            // Unreadable or mismatched data gives null, not an error.
            null
        } finally {
            // Recycled on every path, failure included.
            parcel.recycle()
        }
    }

    fun save(key: String, value: Parcelable) {
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(value, 0)
            val bytes = parcel.marshall()
            synchronized(this) { File(dir, key).writeBytes(bytes) }
        } finally {
            parcel.recycle()
        }
    }
}
