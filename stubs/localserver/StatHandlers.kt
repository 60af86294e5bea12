// Stand-in for the statistics upload server (see LocalApiServer): POST /stat takes one JSON event
// and keeps it; the answer is the number of events received so far.
package localserver

import java.util.concurrent.CopyOnWriteArrayList
import localserver.LocalApiServer.Reply
import org.json.JSONObject

/** The statistics events received, oldest first. */
@Suppress("UNCHECKED_CAST")
val LocalApiServer.statEvents: MutableList<JSONObject>
    get() = state.getOrPut("statEvents") { CopyOnWriteArrayList<JSONObject>() } as MutableList<JSONObject>

internal fun LocalApiServer.installStat() {
    paths["stat"] = { request ->
        val event = JSONObject(String(request.body, Charsets.UTF_8))
        val events = statEvents
        events.add(event)
        Reply(200, JSONObject().put("response", events.size).toString())
    }
}
