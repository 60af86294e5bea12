/*
 * The app's side of the sign-in: its ids, language, code patterns, extra parameters and URLs, plus
 * execute, which runs an ApiCommand as an Observable.
 */
package com.vk.auth.main

import com.vk.auth.api.ApiCommand
import io.reactivex.Observable
import java.util.regex.Pattern

interface AuthModel {
    val appId: Int
    val lang: String
    val supportEmail: String
    val codePattern: Pattern
    val eightDigitCodePattern: Pattern

    /** Host of the token endpoint (the shared OkHttp client may map it to another server). */
    val authHost: String get() = "oauth.vk.com"
    val extraAuthParams: Map<String, String>? get() = null
    val exchangeParams: Map<String, String>? get() = null
    /**
     * By default the app id as a decimal string, e.g. 123 gives "123".
     */
    val clientId: String get() = appId.toString()
    val clientSecret: String? get() = null
    val libverifyInfo: String? get() = null

    fun getTermsUrl(countryCode: String): String

    fun getPrivacyUrl(countryCode: String): String

    fun <T> execute(command: ApiCommand<T>): Observable<T>
}
