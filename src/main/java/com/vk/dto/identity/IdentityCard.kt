package com.vk.dto.identity

/**
 * A saved piece of the user's identity (a phone, an email, an address) of a type.
 */
class IdentityCard(val id: Int, val type: String, val title: String, val description: String)
