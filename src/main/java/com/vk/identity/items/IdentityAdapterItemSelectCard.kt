/*
 * The card chosen for a type, shown in the summary list.
 */
package com.vk.identity.items

import com.vk.dto.identity.IdentityCard
import com.vtosters.lite.R

class IdentityAdapterItemSelectCard(val card: IdentityCard) : IdentityAdapterBaseItem(R.layout.identity_select_card_item)
