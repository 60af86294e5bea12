// Stand-in for the GIF search API (its sticker list and search, reached at its own host through the shared client's
// mapped hosts) and for the API method that issues its tokens (stories.getGfycatToken). The search answers from a
// small set of GIF items that it holds, a page at a time (count, cursor), to bearer tokens that it issued.
package localserver

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import localserver.LocalApiServer.Reply
import org.json.JSONArray
import org.json.JSONObject

const val GIF_SEARCH_HOST = "api.gfycat.com"

private class Gif(val id: String, val title: String, val width: Int, val size: Int)

private val gifs = listOf(
    Gif("HappyDancingCat", "happy dancing cat", 320, 180_000),
    Gif("SleepyCat", "sleepy cat yawn", 240, 95_000),
    Gif("ThumbsUp", "thumbs up yes", 200, 60_000),
    Gif("PartyParrot", "party parrot dance", 128, 40_000),
    Gif("TinyWave", "tiny hello wave", 64, 12_000)
)

internal fun LocalApiServer.installGifSearch() {
    mappedHosts += GIF_SEARCH_HOST
    val searchTokens = ConcurrentHashMap<String, Long>()
    methods["stories.getGfycatToken"] = { request ->
        userOf(request)
        val token = UUID.randomUUID().toString()
        searchTokens[token] = System.currentTimeMillis() + 3600_000
        JSONObject().put("token", token).put("expires_in", 3600)
    }
    // /v1/stickers (the top list) and /v1/stickers/search?search_text=..., both with count, minWidth and cursor.
    paths["v1"] = v1@{ request ->
        val token = request.header("Authorization")?.removePrefix("Bearer ")
        if ((searchTokens[token] ?: 0L) < System.currentTimeMillis()) {
            return@v1 Reply(401, JSONObject().put("errorMessage", "Unauthorized").toString())
        }
        val segments = request.path.trim('/').split('/')
        if (segments.getOrNull(1) != "stickers" || segments.size > 3 || (segments.size == 3 && segments[2] != "search")) {
            return@v1 Reply(404, JSONObject().put("errorMessage", "Not found").toString())
        }
        val words = request.params["search_text"].orEmpty().lowercase().split(' ').filter { it.isNotEmpty() }
        val minWidth = request.params["minWidth"]?.toIntOrNull() ?: 0
        val count = request.params["count"]?.toIntOrNull() ?: 10
        val from = request.params["cursor"]?.toIntOrNull() ?: 0
        val found = gifs.filter { gif -> gif.width >= minWidth && words.all { it in gif.title } }
        val page = found.drop(from).take(count)
        val items = JSONArray()
        page.forEach {
            items.put(
                JSONObject().put("gfyId", it.id).put("title", it.title).put("width", it.width).put("gifSize", it.size)
                    .put("webpUrl", "https://$GIF_SEARCH_HOST/media/${it.id}.webp")
            )
        }
        val cursor = if (from + page.size < found.size) (from + page.size).toString() else ""
        Reply(200, JSONObject().put("cursor", cursor).put("found", found.size).put("gfycats", items).toString())
    }
}
