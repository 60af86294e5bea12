/*
 * Tests the conversions in AuthCommandHelper.INSTANCE. One turns a JSON AuthAnswer into an
 * AuthResult and the other turns a WebAuthAnswer's token and string parameters into one. Both give
 * null for an error answer, a missing user, a blank or null token, or an unparsable number.
 */
package com.vk.auth.api.commands

import com.vk.auth.api.models.AuthAnswer
import com.vk.auth.api.models.AuthCredentials
import com.vk.auth.api.models.WebAuthAnswer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthCommandHelperTest {
    private val helper = AuthCommandHelper.INSTANCE

    @Test
    fun tokenAnswerBecomesResultWithExpiryInMillis() {
        // Worked example: expires_in of 3600 seconds must come out as 3600000, so the result holds
        // milliseconds.
        val answer = AuthAnswer.parse(JSONObject("""{"access_token":"t","secret":"s","user_id":7,"expires_in":3600,"trusted_hash":"h"}"""))
        val credentials = AuthCredentials("login", "pass")
        val result = helper.toAuthResult(answer, true, credentials)!!
        assertEquals("t", result.accessToken)
        assertEquals(7, result.userId)
        assertEquals(3600000, result.expiresIn)
        assertEquals("h", result.trustedHash)
        assertEquals(credentials, result.authCredentials)
        assertEquals(10000L, helper.timeoutMillis)
    }

    @Test
    fun errorOrUserlessAnswerGivesNull() {
        // An answer carrying an error gives no result.
        assertNull(helper.toAuthResult(AuthAnswer.parse(JSONObject("""{"error":"invalid_client"}""")), false, null))
        val userless = AuthAnswer.parse(JSONObject("""{"access_token":"t"}"""))
        // The boolean argument decides whether a missing user_id rejects the answer: with true it
        // gives null, with false the token still comes through.
        assertNull(helper.toAuthResult(userless, true, null))
        assertEquals("t", helper.toAuthResult(userless, false, null)!!.accessToken)
    }

    @Test
    fun webAnswer() {
        // Every value arrives as a string: user_id "9" becomes 9 and expires_in "60" becomes 60000
        // ms.
        val params = mapOf("user_id" to "9", "expires_in" to "60", "webview_access_token" to "w")
        val result = helper.fromWebAuthAnswer(WebAuthAnswer("tok", params))!!
        assertEquals(9, result.userId)
        assertEquals(60000, result.expiresIn)
        assertEquals("w", result.webviewAccessToken)
        // A missing webview_refresh_token becomes an empty string, not null.
        assertEquals("", result.webviewRefreshToken)
        // A whitespace-only token counts as missing, like null.
        assertNull(helper.fromWebAuthAnswer(WebAuthAnswer("  ", params)))
        assertNull(helper.fromWebAuthAnswer(WebAuthAnswer(null, params)))
        // A user_id that is not a number rejects the whole answer.
        assertNull(helper.fromWebAuthAnswer(WebAuthAnswer("tok", mapOf("user_id" to "x"))))
        assertNull(helper.fromWebAuthAnswer(null))
    }
}
