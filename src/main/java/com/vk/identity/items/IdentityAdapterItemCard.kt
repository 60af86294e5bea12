/*
 * One card in a type's full list, shown with the card layout.
 */
package com.vk.identity.items

import com.vk.dto.identity.IdentityCard
import com.vtosters.lite.R

class IdentityAdapterItemCard(val card: IdentityCard) : IdentityAdapterBaseItem(R.layout.identity_card_item)
