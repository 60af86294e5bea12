/*
 * An AuthRouter that can also open the flow's first screen.
 */
package com.vk.auth.main

interface SignUpRouter : AuthRouter {
    fun openFirstScreen()
}
