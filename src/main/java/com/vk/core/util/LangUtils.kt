/*
 * The default locale's language code, read again on every call.
 */
package com.vk.core.util

import java.util.Locale

object LangUtils {
    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language
}
