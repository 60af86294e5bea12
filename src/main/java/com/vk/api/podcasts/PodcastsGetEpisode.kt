/*
 * Requests one podcast episode by owner id and episode id, and builds a MusicTrack from the
 * "response" object.
 */
package com.vk.api.podcasts

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

class PodcastsGetEpisode(ownerId: Int, episodeId: Int) : ApiRequest<MusicTrack>("podcasts.getEpisode") {

    init {
        param("owner_id", ownerId)
        param("episode_id", episodeId)
    }

    override fun parse(answer: JSONObject) = MusicTrack(answer.getJSONObject("response"))
}
