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
    methods["fave.get"] = { request ->
        val type = request.params["item_type"]
        val tagId = request.params["tag_id"]?.toInt()
        val items = faves(userOf(request)).toList().filter { item ->
            (type == null || item.getString("type") == type) &&
                (tagId == null || (0 until item.getJSONArray("tags").length()).any { item.getJSONArray("tags").getJSONObject(it).getInt("id") == tagId })
        }
        val offset = intParam(request, "offset", 0)
        JSONObject().put("count", items.size).put("items", JSONArray(items.drop(offset).take(intParam(request, "count", 50))))
    }
    methods["fave.getTags"] = { request -> faveTags(userOf(request)).toList().let { JSONObject().put("count", it.size).put("items", JSONArray(it)) } }
    methods["fave.addPost"] = { request -> addFave(request, "post") }
    methods["fave.addVideo"] = { request -> addFave(request, "video") }
}

private fun intParam(request: LocalRequest, name: String, default: Int): Int =
    request.params[name]?.let { it.toIntOrNull() ?: throw ApiError(100, "One of the parameters specified was missing or invalid: $name") } ?: default

/** Adds the object once; faving it again changes nothing. */
private fun LocalApiServer.addFave(request: LocalRequest, type: String): Int {
    val ownerId = intParam(request, "owner_id", 0)
    val id = intParam(request, "id", 0)
    val items = faves(userOf(request))
    synchronized(items) {
        val known = items.any { it.getString("type") == type && it.getJSONObject(type).let { faved -> faved.getInt("owner_id") == ownerId && faved.getInt("id") == id } }
        if (!known) items.add(0, JSONObject().put("type", type).put(type, JSONObject().put("owner_id", ownerId).put("id", id)).put("tags", JSONArray()))
    }
    return 1
}
