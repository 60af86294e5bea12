// Stand-in for the API server's transport endpoints (see LocalApiServer): the long-poll server that
// messages.getLongPollServer hands out, resumable uploads in ranges, and a ping.
package localserver

import java.util.BitSet
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import localserver.LocalApiServer.Reply
import org.json.JSONArray
import org.json.JSONObject

private class LongPoll {
    val key: String = UUID.randomUUID().toString()
    val updates = ArrayList<JSONArray>()
}

private class Upload(val data: ByteArray) {
    val received = BitSet(data.size)
}

private val LocalApiServer.longPoll: LongPoll get() = state.getOrPut("longPoll") { LongPoll() } as LongPoll

/** Adds a long-poll update for the clients waiting on this server. */
fun LocalApiServer.pushLongPollUpdate(update: JSONArray) {
    val poll = longPoll
    synchronized(poll) {
        poll.updates.add(update)
        (poll as Object).notifyAll()
    }
}

internal fun LocalApiServer.installTransport() {
    methods["messages.getLongPollServer"] = { request ->
        userOf(request)
        val poll = longPoll
        JSONObject().put("server", "$host/im").put("key", poll.key).put("ts", synchronized(poll) { poll.updates.size })
    }
    // act=a_check&key&ts&wait (seconds, at most 25)&mode&version: the updates after ts, waiting for one up to wait.
    paths["im"] = { request ->
        val poll = longPoll
        val ts = request.params["ts"]?.toIntOrNull() ?: -1
        val waitMs = (request.params["wait"]?.toLongOrNull() ?: 0L).coerceIn(0L, 25L) * 1000
        val answer = if (request.params["key"] != poll.key) JSONObject().put("failed", 2) else synchronized(poll) {
            val deadline = System.currentTimeMillis() + waitMs
            while (ts == poll.updates.size && System.currentTimeMillis() < deadline) {
                (poll as Object).wait(deadline - System.currentTimeMillis())
            }
            when {
                ts < 0 || ts > poll.updates.size -> JSONObject().put("failed", 1).put("ts", poll.updates.size)
                else -> JSONObject().put("ts", poll.updates.size).put("updates", JSONArray(poll.updates.subList(ts, poll.updates.size)))
            }
        }
        Reply(200, answer.toString())
    }
    // One range of a file per request (Session-ID, Content-Range "bytes from-to/total"): 201 while parts are
    // missing, 200 with the file's link once all have come.
    val uploads = ConcurrentHashMap<String, Upload>()
    paths["upload"] = upload@{ request ->
        val session = request.header("Session-ID") ?: return@upload Reply(400, "Session-ID is required", "text/plain")
        val range = Regex("bytes (\\d+)-(\\d+)/(\\d+)").matchEntire(request.header("Content-Range").orEmpty())
            ?: return@upload Reply(400, "Content-Range is required", "text/plain")
        val (from, to, total) = range.groupValues.drop(1).map { it.toLong() }
        if (to < from || to >= total || request.body.size.toLong() != to - from + 1) {
            return@upload Reply(416, "Body of ${request.body.size} bytes does not match ${range.value}", "text/plain")
        }
        val upload = uploads.getOrPut(session) { Upload(ByteArray(total.toInt())) }
        val complete = synchronized(upload) {
            request.body.copyInto(upload.data, from.toInt())
            upload.received.set(from.toInt(), to.toInt() + 1)
            upload.received.cardinality() == upload.data.size
        }
        if (complete) Reply(200, JSONObject().put("direct_link", "https://$host/files/$session").toString()) else Reply(201, "")
    }
    paths["ping"] = { Reply(200, "ok", "text/plain") }
}
