package com.vk.stat.scheme

import com.vk.stat.scheme.SchemeStat.EventScreen

/**
 * Example: NOWHERE_DIALOG is sent as "nowhere_dialog".
 */
object SchemeStatEx {

    /**
     * The name under which a screen is sent: its constant in lower case.
     */
    @JvmStatic
    fun screenName(screen: EventScreen): String = screen.name.lowercase()
}
