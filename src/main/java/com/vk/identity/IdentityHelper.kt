/*
 * Builds the rows of the identity screens from an IdentityContext and picks their localised texts
 * by identity type. createContextItems gives the summary list, with one row per requested type;
 * createTypeItems gives the full list of one type's cards. Any unknown type falls back to the raw
 * type string as its text.
 */
package com.vk.identity

import android.content.Context
import com.vk.identity.items.IdentityAdapterApp
import com.vk.identity.items.IdentityAdapterBaseItem
import com.vk.identity.items.IdentityAdapterItemAddCard
import com.vk.identity.items.IdentityAdapterItemButton
import com.vk.identity.items.IdentityAdapterItemCard
import com.vk.identity.items.IdentityAdapterItemSelectCard
import com.vtosters.lite.R

/**
 * Rows and texts of the identity lists.
 */
object IdentityHelper {
    /**
     * Type names as they appear in the context's types and card types; the text lookups below
     * match on them.
     */
    const val TYPE_PHONE = "phone"
    const val TYPE_EMAIL = "email"
    const val TYPE_ADDRESS = "address"

    /** The cards of one type, then the button that adds one. */
    fun createTypeItems(context: IdentityContext, type: String): List<IdentityAdapterBaseItem> =
        context.getCards(type).map { IdentityAdapterItemCard(it) } + IdentityAdapterItemButton()

    /** The header, then per type the chosen card, or a row to add one when the type has none. */
    fun createContextItems(context: IdentityContext): List<IdentityAdapterBaseItem> =
        listOf(IdentityAdapterApp(context.app)) + context.types.map { type ->
            context.getSelectedCard(type)?.let { IdentityAdapterItemSelectCard(it) } ?: IdentityAdapterItemAddCard(type)
        }

    /**
     * Any type other than the three known ones is shown as it is.
     */
    fun getTypeTitle(context: Context, type: String): String = when (type) {
        TYPE_PHONE -> context.getString(R.string.identity_phone)
        TYPE_EMAIL -> context.getString(R.string.identity_email)
        TYPE_ADDRESS -> context.getString(R.string.identity_address)
        else -> type
    }

    fun getAddText(context: Context, type: String): String = when (type) {
        TYPE_PHONE -> context.getString(R.string.identity_add_phone)
        TYPE_EMAIL -> context.getString(R.string.identity_add_email)
        TYPE_ADDRESS -> context.getString(R.string.identity_add_address)
        else -> type
    }

    /**
     * With an empty description only the title shows; otherwise both fill the card_text format.
     */
    fun getCardText(context: Context, title: String, description: String): String =
        if (description.isEmpty()) title else context.getString(R.string.identity_card_text, title, description)
}
