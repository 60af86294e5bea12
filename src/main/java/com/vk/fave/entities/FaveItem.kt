package com.vk.fave.entities

import app.core.data.fave.Favable

/**
 * A faved object with the tags the user gave it.
 */
data class FaveItem(val favable: Favable, val tags: List<FaveTag>)
