package com.vk.api.stories

import com.vk.api.base.ApiRequest
import com.vk.dto.stories.model.GetGfycatToken
import org.json.JSONObject

/** A token for the GIF search API. */
class StoriesGetGfycatToken : ApiRequest<GetGfycatToken>("stories.getGfycatToken") {

    /**
     * A response that is not an object throws a JSONException.
     */
    override fun parse(answer: JSONObject) = GetGfycatToken(answer.getJSONObject("response"))
}
