package com.vk.dto.newsfeed.entries

/**
 * An entry of a news-like list.
 */
abstract class NewsEntry
