package com.vk.identity.items

/**
 * A row of the identity lists; its view type is the layout that shows it.
 */
abstract class IdentityAdapterBaseItem(val viewType: Int)
