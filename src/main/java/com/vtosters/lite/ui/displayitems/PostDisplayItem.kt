package com.vtosters.lite.ui.displayitems

import com.vk.dto.newsfeed.entries.NewsEntry

/**
 * One row of a list of entries: the entry it shows and its text.
 */
class PostDisplayItem(val entry: NewsEntry, val text: String)
