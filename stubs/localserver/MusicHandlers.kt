// Stand-in for the API server's music methods (see LocalApiServer): audio.getById, podcasts.getEpisode and
// podcasts.getEpisodes, answered from the tracks and episodes that the server holds.
package localserver

import java.util.concurrent.ConcurrentHashMap
import localserver.LocalApiServer.ApiError
import org.json.JSONArray
import org.json.JSONObject

@Suppress("UNCHECKED_CAST")
private fun LocalApiServer.table(name: String) = state.getOrPut(name) { ConcurrentHashMap<String, JSONObject>() } as MutableMap<String, JSONObject>

/**
 * The artist is always made from the owner id here ("Artist 5" for owner 5), where the real API
 * gives the track's own artist name.
 */
private fun track(ownerId: Int, id: Int, title: String, duration: Int, restricted: Boolean) = JSONObject()
    .put("owner_id", ownerId).put("id", id).put("title", title).put("artist", "Artist $ownerId")
    .put("duration", duration).put("content_restricted", if (restricted) 1 else 0)

/** Adds a track that audio.getById then finds. */
fun LocalApiServer.addAudio(ownerId: Int, id: Int, title: String, duration: Int, restricted: Boolean = false) {
    table("audios")["${ownerId}_$id"] = track(ownerId, id, title, duration, restricted)
}

/** Adds a podcast episode that the podcasts methods then find. */
fun LocalApiServer.addEpisode(ownerId: Int, id: Int, title: String, duration: Int) {
    table("episodes")["${ownerId}_$id"] = track(ownerId, id, title, duration, false)
}

internal fun LocalApiServer.installMusic() {
    methods["audio.getById"] = { request ->
        JSONArray(request.params["audios"].orEmpty().split(',').mapNotNull { table("audios")[it] })
    }
    methods["podcasts.getEpisode"] = { request ->
        table("episodes")["${request.params["owner_id"]}_${request.params["episode_id"]}"]
            ?: throw ApiError(15, "Access denied: no such episode")
    }
    methods["podcasts.getEpisodes"] = { request ->
        val ownerId = request.params["owner_id"]?.toIntOrNull()
        val start = request.params["start_episode_id"]?.toIntOrNull() ?: 0
        val items = table("episodes").values
            .filter { it.getInt("owner_id") == ownerId && it.getInt("id") >= start }
            .sortedBy { it.getInt("id") }
            .take(request.params["count"]?.toIntOrNull() ?: 30)
        JSONObject().put("count", items.size).put("items", JSONArray(items))
    }
}
