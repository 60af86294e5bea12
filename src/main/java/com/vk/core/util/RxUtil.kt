/*
 * Collects RxJava helpers: shared consumers that log a Throwable, report it to VkTracker or ignore
 * a value, plus builders that merge observables into one list, block for a first value, or wrap a
 * plain function in a Single. Most consumer getters return singletons, but logErrorConsumer builds
 * a new consumer for each call.
 */
package com.vk.core.util

import android.os.Handler
import android.os.Looper
import com.vk.log.L
import com.vk.metrics.eventtracking.VkTracker
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

object RxUtil {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun errorLogConsumer(): Consumer<Throwable> {
        return ErrorLoggingConsumer
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <R> noOpConsumer(): Consumer<R> {
        // One NoOpConsumer serves every R, and the unchecked cast holds because accept never reads
        // its argument.
        return NoOpConsumer as Consumer<R>
    }

    @JvmStatic
    fun logErrorConsumer(tag: String = "VK"): Consumer<Throwable> {
        return object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                L.logError(tag, t)
            }
        }
    }

    @JvmStatic
    fun trackErrorConsumer(): Consumer<Throwable> {
        return ErrorReportingConsumer
    }

    /**
     * Concat subscribes to the sources one after another, so items keep source order. For each
     * subscription, reduceWith makes a new list sized to the source count, and ListAppender adds
     * to that list in place. A single list is emitted after every source completes, or an empty
     * list when there are no items.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> concatToList(source: List<Observable<out T>>): Observable<out List<T>> =
        Observable.concat(source)
            .reduceWith(
                { ArrayList<T>(source.size) },
                ListAppender as BiFunction<ArrayList<T>, T, ArrayList<T>>
            )
            .toObservable() as Observable<out List<T>>

    @JvmStatic
    fun <T> blockingGetOrNull(source: Observable<T>): T? {
        return try {
            source.blockingFirst()
        } catch (thr: Throwable) {
            null
        }

    }

    fun <T : Any> singleFromFunction(f: () -> T): Single<T> =
        Single
            .create(SingleFromFunction(f))

    private object ErrorLoggingConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            L.e("error: $throwable")
        }
    }

    private object ErrorReportingConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            VkTracker.logException(t)
        }
    }

    private object NoOpConsumer : Consumer<Any> {
        override fun accept(t: Any) {}
    }

    private class SingleFromFunction<T : Any>(val f: () -> T) :
        SingleOnSubscribe<T> {
        /**
         * Only Exception subclasses are passed to onError here.
         */
        override fun subscribe(emitter: SingleEmitter<T>) {
            try {
                emitter.onSuccess(f())
            } catch (exception: Exception) {
                emitter.onError(exception)
            }

        }
    }

    private object ListAppender : BiFunction<Any, Any, Any> {
        @Suppress("UNCHECKED_CAST")
        override fun apply(list: Any, t: Any): Any =
            (list as ArrayList<Any>).appendToList(t)

        private fun ArrayList<Any>.appendToList(t: Any): ArrayList<Any> {
            add(t)
            return this
        }
    }
}
