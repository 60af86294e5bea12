/*
 * A profile's id and member type, as the search hints read them.
 */
package com.vk.im.engine.models

interface Profile {
    val id: Int
    val memberType: MemberType
}
