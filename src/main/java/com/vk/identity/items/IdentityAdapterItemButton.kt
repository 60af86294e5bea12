/*
 * The row placed after a type's cards, shown with the add-button layout.
 */
package com.vk.identity.items

import com.vtosters.lite.R

class IdentityAdapterItemButton : IdentityAdapterBaseItem(R.layout.identity_add_button)
