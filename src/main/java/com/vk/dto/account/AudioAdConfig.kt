package com.vk.dto.account

/**
 * The account's audio advertisement settings.
 */
class AudioAdConfig
