// Stand-in for the API server's favourites methods (see LocalApiServer): each user's faved posts and videos, newest
// first, with their tags, and the user's tags.
package localserver

import java.util.Collections
import localserver.LocalApiServer.ApiError
import localserver.LocalApiServer.LocalRequest
import org.json.JSONArray
import org.json.JSONObject

/** The user's faves, newest first: {"type": "post" or "video", that object ({"owner_id", "id", ...}), "tags"}. */
@Suppress("UNCHECKED_CAST")
fun LocalApiServer.faves(userId: Int): MutableList<JSONObject> =
    state.getOrPut("fave.items.$userId") { Collections.synchronizedList(ArrayList<JSONObject>()) } as MutableList<JSONObject>

/** The user's tags: {"id", "name"}. */
@Suppress("UNCHECKED_CAST")
fun LocalApiServer.faveTags(userId: Int): MutableList<JSONObject> =
    state.getOrPut("fave.tags.$userId") { Collections.synchronizedList(ArrayList<JSONObject>()) } as MutableList<JSONObject>

internal fun LocalApiServer.installFave() {
    methods["fave.get"] = { r ->
        val type = r.params["item_type"]
        val tagId = r.params["tag_id"]?.toInt()
        val items = faves(userOf(r)).toList().filter { item ->
            (type == null || item.getString("type") == type) &&
                (tagId == null || (0 until item.getJSONArray("tags").length()).any { item.getJSONArray("tags").getJSONObject(it).getInt("id") == tagId })
        }
        val offset = intParam(r, "offset", 0)
        JSONObject().put("count", items.size).put("items", JSONArray(items.drop(offset).take(intParam(r, "count", 50))))
    }
    methods["fave.getTags"] = { r -> faveTags(userOf(r)).toList().let { JSONObject().put("count", it.size).put("items", JSONArray(it)) } }
    methods["fave.addPost"] = { r -> addFave(r, "post") }
    methods["fave.addVideo"] = { r -> addFave(r, "video") }
}

private fun intParam(r: LocalRequest, name: String, default: Int): Int =
    r.params[name]?.let { it.toIntOrNull() ?: throw ApiError(100, "One of the parameters specified was missing or invalid: $name") } ?: default

/** Adds the object once; faving it again changes nothing. */
private fun LocalApiServer.addFave(r: LocalRequest, type: String): Int {
    val ownerId = intParam(r, "owner_id", 0)
    val id = intParam(r, "id", 0)
    val items = faves(userOf(r))
    synchronized(items) {
        val known = items.any { it.getString("type") == type && it.getJSONObject(type).let { o -> o.getInt("owner_id") == ownerId && o.getInt("id") == id } }
        if (!known) items.add(0, JSONObject().put("type", type).put(type, JSONObject().put("owner_id", ownerId).put("id", id)).put("tags", JSONArray()))
    }
    return 1
}
