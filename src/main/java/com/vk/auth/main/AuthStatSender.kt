/*
 * Names the sign-in flow's screens; PHONE is the only one.
 */
package com.vk.auth.main

interface AuthStatSender {
    enum class Screen {
        PHONE
    }
}
