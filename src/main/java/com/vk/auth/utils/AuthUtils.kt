package com.vk.auth.utils

import java.util.Locale

/**
 * The language is read on every access, so a changed default locale shows at once.
 */
object AuthUtils {
    /** The device's language, as the sign-in pages take it. */
    val lang: String get() = Locale.getDefault().language
}
