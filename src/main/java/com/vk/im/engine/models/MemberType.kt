/*
 * Kinds of member a profile can be; the search hints are filtered by it.
 */
package com.vk.im.engine.models

enum class MemberType {
    USER
}
