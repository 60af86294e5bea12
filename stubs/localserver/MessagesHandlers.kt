// Stand-in for the API server's messaging methods (see LocalApiServer): users, chats, messages and the
// recognition of voice messages, kept in memory.
package localserver

import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import localserver.LocalApiServer.ApiError
import org.json.JSONArray
import org.json.JSONObject

class ImServerState {
    class Chat(val title: String, val members: List<Int>, val disappearing: Boolean) {
        var photo: ByteArray? = null
        var link: String? = null
    }

    /** Users by id, as users.get answers them. */
    val users = ConcurrentHashMap<Int, JSONObject>()
    val chats = LinkedHashMap<Int, Chat>()
    val messages = ConcurrentHashMap<Int, JSONObject>()
    val newContactsSeenBy: MutableSet<Int> = ConcurrentHashMap.newKeySet()

    /** Keeps a message sent to a dialog; it gets the next id. */
    @Synchronized
    fun addMessage(message: JSONObject): Int = (messages.size + 1).also { messages[it] = message.put("id", it) }
}

val LocalApiServer.im: ImServerState get() = state.getOrPut("im") { ImServerState() } as ImServerState

private const val CHAT_PEER_OFFSET = 2000000000

private fun ids(request: LocalApiServer.LocalRequest, key: String): List<Int> =
    request.params[key].orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }

internal fun LocalApiServer.installMessages() {
    fun chatOf(request: LocalApiServer.LocalRequest): ImServerState.Chat {
        val me = userOf(request)
        val chat = synchronized(im) { im.chats[(request.params["peer_id"]?.toIntOrNull() ?: 0) - CHAT_PEER_OFFSET] }
        return chat?.takeIf { me in it.members } ?: throw ApiError(917, "You don't have access to this chat")
    }
    // Without user_ids this stub answers an empty list, while the real users.get then returns the
    // calling user.
    methods["users.get"] = { request ->
        userOf(request)
        JSONArray(ids(request, "user_ids").mapNotNull { im.users[it] })
    }
    // The users of the caller's chats but the caller, the latest chat's first.
    methods["search.getHints"] = { request ->
        val me = userOf(request)
        val ids = synchronized(im) { im.chats.values.reversed().filter { me in it.members }.flatMap { it.members } }
        JSONArray(ids.filter { it != me }.distinct().mapNotNull { im.users[it] })
    }
    methods["messages.createChat"] = { request ->
        val members = (listOf(userOf(request)) + ids(request, "user_ids")).distinct()
        synchronized(im) {
            val id = im.chats.size + 1
            im.chats[id] = ImServerState.Chat(request.params["title"].orEmpty(), members, request.params["is_disappearing"] == "1")
            id
        }
    }
    // Here the photo comes as Base64 in the photo parameter and the answer is 1; the real method
    // takes the file string from a photo upload instead.
    methods["messages.setChatPhoto"] = { request ->
        chatOf(request).photo = Base64.getDecoder().decode(request.params["photo"].orEmpty())
        1
    }
    methods["messages.getInviteLink"] = { request ->
        val chat = chatOf(request)
        synchronized(chat) {
            if (chat.link == null || request.params["reset"] == "1") chat.link = "https://$host/join/" + UUID.randomUUID()
            JSONObject().put("link", chat.link)
        }
    }
    // Each item here is flat (peer_id, title), unlike the real API, whose conversations put the
    // peer in a peer object and a chat's title in chat_settings.
    methods["messages.getConversationsById"] = { request ->
        val me = userOf(request)
        val items = ids(request, "peer_ids").mapNotNull { peer ->
            val title = if (peer > CHAT_PEER_OFFSET) {
                synchronized(im) { im.chats[peer - CHAT_PEER_OFFSET] }?.takeIf { me in it.members }?.title
            } else {
                im.users[peer]?.let { it.optString("first_name") + " " + it.optString("last_name") }
            }
            title?.let { JSONObject().put("peer_id", peer).put("title", it) }
        }
        JSONObject().put("count", items.size).put("items", JSONArray(items))
    }
    methods["messages.getById"] = { request ->
        userOf(request)
        val items = ids(request, "message_ids").mapNotNull { im.messages[it] }
        JSONObject().put("count", items.size).put("items", JSONArray(items))
    }
    // Starts the recognition: the voice message's transcript is then being made.
    methods["messages.recogniseAudioMessage"] = { request ->
        userOf(request)
        val message = request.params["message_id"]?.toIntOrNull()?.let { im.messages[it] }
        val attachments = message?.optJSONArray("attachments") ?: JSONArray()
        val audio = (0 until attachments.length()).map { attachments.getJSONObject(it).optJSONObject("audio_message") }
            .firstOrNull { it?.optString("id") == request.params["audio_message_id"] }
            ?: throw ApiError(100, "One of the parameters specified was missing or invalid: audio_message_id")
        synchronized(audio) { if (audio.optString("transcript_state") != "done") audio.put("transcript_state", "in_progress") }
        1
    }
    methods["messages.markNewContactsAsSeen"] = { request ->
        im.newContactsSeenBy.add(userOf(request))
        1
    }
}
