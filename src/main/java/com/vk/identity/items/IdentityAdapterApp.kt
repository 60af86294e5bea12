package com.vk.identity.items

import com.vk.dto.common.data.ApiApplication

/** The header row: its view is made in code. */
class IdentityAdapterApp(val app: ApiApplication) : IdentityAdapterBaseItem(3)
