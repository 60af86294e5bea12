/*
 * Sends the ids joined by commas, so ids a and b are sent as "a,b". Each element of the "response"
 * array becomes one MusicTrack, in order.
 */
package com.vk.api.audio

import com.vk.api.base.ApiRequest
import com.vk.dto.music.MusicTrack
import org.json.JSONObject

/** The tracks of the given descriptors ("owner_id"). */
class AudioGetById(audioIds: List<String>) : ApiRequest<Array<MusicTrack>>("audio.getById") {

    init {
        param("audios", audioIds.joinToString(","))
    }

    override fun parse(answer: JSONObject): Array<MusicTrack> {
        val items = answer.getJSONArray("response")
        return Array(items.length()) { MusicTrack(items.getJSONObject(it)) }
    }
}
