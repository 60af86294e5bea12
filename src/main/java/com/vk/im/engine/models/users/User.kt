/*
 * Holds a user's names and blocked and deactivated flags as a Profile whose member type is USER.
 */
package com.vk.im.engine.models.users

import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import org.json.JSONObject

data class User(
    override val id: Int,
    val firstName: String,
    val lastName: String,
    val isBlocked: Boolean = false,
    val isDeactivated: Boolean = false
) : Profile {

    override val memberType: MemberType
        get() = MemberType.USER

    fun name(case: UserNameCase): String = "$firstName $lastName"

    companion object {
        /**
         * getInt throws a JSONException without an id. The other keys are optional: blacklisted
         * must equal 1 to block, and any deactivated key, whatever its value, marks the user
         * deactivated.
         */
        fun parse(json: JSONObject) = User(
            json.getInt("id"),
            json.optString("first_name"),
            json.optString("last_name"),
            json.optInt("blacklisted") == 1,
            json.has("deactivated")
        )
    }
}
