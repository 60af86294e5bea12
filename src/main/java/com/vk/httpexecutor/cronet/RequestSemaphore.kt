package com.vk.httpexecutor.cronet

/** At most [max] requests run at once, and at most [maxPerHost] of them to one host; [acquire] blocks until both allow one more. */
internal class RequestSemaphore(private val max: Int, private val maxPerHost: Int) {
    private val lock = Object()
    private var running = 0
    private val perHost = HashMap<String, Int>()

    fun acquire(host: String) = synchronized(lock) {
        // Rechecks after every wake-up, because notifyAll also wakes threads waiting for other
        // hosts.
        while (running >= max || (perHost[host] ?: 0) >= maxPerHost) lock.wait()
        running++
        perHost[host] = (perHost[host] ?: 0) + 1
    }

    fun release(host: String) = synchronized(lock) {
        // Releasing a host that has no count changes nothing.
        val count = perHost[host] ?: return
        // A host's entry is removed at zero, so the map holds only hosts with running requests.
        if (count > 1) perHost[host] = count - 1 else perHost.remove(host)
        running--
        lock.notifyAll()
    }
}
