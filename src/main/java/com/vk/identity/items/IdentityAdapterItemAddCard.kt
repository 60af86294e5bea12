/*
 * A row offering to add a card for a type that has none yet.
 */
package com.vk.identity.items

import com.vtosters.lite.R

class IdentityAdapterItemAddCard(val type: String) : IdentityAdapterBaseItem(R.layout.identity_add_card_item)
