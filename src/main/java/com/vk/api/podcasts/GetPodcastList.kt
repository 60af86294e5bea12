package com.vk.api.podcasts

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** Up to [count] episodes of the owner's podcast, from the given episode on. */
class GetPodcastList(ownerId: Int, episodeId: Int, count: Int) : ApiRequest<List<MusicTrack>>("podcasts.getEpisodes") {

    init {
        param("owner_id", ownerId)
        param("start_episode_id", episodeId)
        param("count", count)
    }

    override fun parse(answer: JSONObject): List<MusicTrack> {
        // The episodes sit under response.items; a missing key throws.
        val items = answer.getJSONObject("response").getJSONArray("items")
        return List(items.length()) { MusicTrack(items.getJSONObject(it)) }
    }
}
