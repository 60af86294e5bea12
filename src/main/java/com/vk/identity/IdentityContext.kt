package com.vk.identity

import com.vk.dto.common.data.ApiApplication
import com.vk.dto.identity.IdentityCard

/**
 * What an app asks for: the types of identity it needs, the user's cards, and the card chosen for
 * each type (by card id).
 */
class IdentityContext(
    val app: ApiApplication,
    val types: List<String>,
    val cards: List<IdentityCard>,
    val selected: Map<String, Int>
) {
    /**
     * Empty means no cards at all, even when types are requested.
     */
    fun isEmpty(): Boolean = cards.isEmpty()

    fun getCards(type: String): List<IdentityCard> = cards.filter { it.type == type }

    /** The chosen card of the type, else its first card. */
    fun getSelectedCard(type: String): IdentityCard? =
        getCards(type).let { cards -> cards.firstOrNull { it.id == selected[type] } ?: cards.firstOrNull() }
}
