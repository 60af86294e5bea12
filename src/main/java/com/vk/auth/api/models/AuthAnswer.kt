/*
 * Parses the token endpoint's JSON into one object that holds either a session or an error, and
 * isSuccess tells which. The auth commands hand the parsed answer to AuthCommandHelper.
 */
package com.vk.auth.api.models

import org.json.JSONObject

/** The token endpoint's answer: a session, or an error with its description. */
class AuthAnswer(
    val accessToken: String?,
    val secret: String?,
    val userId: Int,
    val isHttpsRequired: Boolean,
    val expiresIn: Int,
    val trustedHash: String?,
    val webviewAccessToken: String,
    val webviewRefreshToken: String,
    val webviewAccessTokenExpiresIn: Int,
    val error: String?,
    val errorDescription: String?
) {
    /** Strict answers also need the user they are for. */
    fun isSuccess(strict: Boolean): Boolean =
        error == null && !accessToken.isNullOrBlank() && (!strict || userId > 0)

    /**
     * Missing or empty strings become null, except the two webview tokens, which stay empty
     * strings. Missing numbers read as 0, and https_required counts only when it is exactly 1. For
     * example, {"error":"invalid_client"} gives error set, accessToken null and userId 0, so
     * isSuccess is false.
     */
    companion object {
        @JvmStatic
        fun parse(json: JSONObject): AuthAnswer = AuthAnswer(
            json.optString("access_token").ifEmpty { null },
            json.optString("secret").ifEmpty { null },
            json.optInt("user_id"),
            json.optInt("https_required") == 1,
            json.optInt("expires_in"),
            json.optString("trusted_hash").ifEmpty { null },
            json.optString("webview_access_token"),
            json.optString("webview_refresh_token"),
            json.optInt("webview_access_token_expires_in"),
            json.optString("error").ifEmpty { null },
            json.optString("error_description").ifEmpty { null }
        )
    }
}
