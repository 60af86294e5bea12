package com.vk.fave.entities

/**
 * Kinds of faved objects, by their API name.
 */
enum class FaveType(val id: String) {
    /**
     * The id is the string the API uses in item_type and in an item's type.
     */
    POST("post"),
    VIDEO("video")
}
