/*
 * Runs a thread that owns its own Looper and Handler, starts itself on construction, and lets
 * other threads queue work on it, cancel that work or reach its looper. Each public entry point
 * synchronizes on one lock and blocks until run() has created the handler and set ready. Calls
 * made right after construction therefore wait rather than see a null handler. interrupt() drops
 * queued callbacks and quits the looper, which lets run() return.
 */
package com.vk.core.concurrent

import android.os.Handler
import android.os.Looper
import com.vk.log.L

class WorkerThread(name: String) : Thread(name) {

    private val lock = Object()

    // Set to true by run() once the handler exists; callers wait on the lock until then.
    private var ready = false
    private var handler: Handler? = null

    /**
     * A timeout above zero delays the runnable by that many milliseconds; zero or negative posts
     * it at once. An interruption while waiting is logged and the wait resumes.
     */
    fun post(r: Runnable?, timeout: Long) {
        synchronized(lock) {
            while (ready.not()) {
                try {
                    lock.wait()
                } catch (e: InterruptedException) {
                    L.e("interrupted", e)
                }
            }
            if (handler != null) {
                if (timeout > 0) {
                    handler!!.postDelayed(r, timeout)
                } else {
                    handler!!.post(r)
                }
            }
        }
    }

    fun removeCallback(r: Runnable) {
        synchronized(lock) {
            while (!ready) {
                try {
                    lock.wait()
                } catch (e: InterruptedException) {
                    L.e("interrupted ", e)
                }
            }
            if (handler != null) {
                handler!!.removeCallbacks(r)
            }
        }
    }

    val looper: Looper
        get() {
            synchronized(lock) {
                while (!ready) {
                    try {
                        lock.wait()
                    } catch (e: InterruptedException) {
                        // Unlike post and removeCallback, an interruption here aborts the getter
                        // with an exception.
                        throw IllegalStateException(e)
                    }
                }
                return handler!!.looper
            }
        }

    override fun interrupt() {
        synchronized(lock) {
            if (handler != null) {
                // A null token removes every pending callback and message from this handler; quitting
                // the looper lets run() return, so the thread ends.
                handler!!.removeCallbacksAndMessages(null)
                handler!!.looper.quit()
            }
        }
        try {
            // The thread's own interrupt is forwarded only after run() has signalled readiness and
            // the interrupt flag is not already set.
            if (ready && !isInterrupted) {
                super.interrupt()
            }
        } catch (ignored: Exception) {
        }
    }

    override fun run() {
        Looper.prepare()
        handler = Handler()
        synchronized(lock) {
            // Waiters wake only after this block releases the lock, so setting ready after
            // notifyAll still lets them see it as true.
            lock.notifyAll()
            ready = true
        }
        Looper.loop()
    }

    init {
        // Because init calls start(), calling start() again would throw
        // IllegalThreadStateException.
        start()
    }
}
