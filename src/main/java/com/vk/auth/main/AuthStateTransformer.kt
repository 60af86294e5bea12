package com.vk.auth.main

/** Changes the auth state in place before its token request is sent. */
interface AuthStateTransformer {
    /**
     * Works through VkAuthState.put; nothing is returned.
     */
    fun transform(authState: VkAuthState)
}
