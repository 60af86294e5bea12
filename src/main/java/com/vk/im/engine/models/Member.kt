package com.vk.im.engine.models

/**
 * The signed-in member.
 */
class Member(val id: Int)
