/*
 * Turns authentication answers into AuthResult objects and returns null whenever an answer is not
 * accepted. It also exposes a fixed timeout of 10 seconds in milliseconds. The web path reads its
 * numbers from the answer's string parameter map through a helper that maps missing or bad text to
 * zero.
 */
package com.vk.auth.api.commands;

import com.vk.auth.api.models.AuthAnswer;
import com.vk.auth.api.models.AuthCredentials;
import com.vk.auth.api.models.AuthResult;
import com.vk.auth.api.models.WebAuthAnswer;

import java.util.concurrent.TimeUnit;

public final class AuthCommandHelper {

    public static AuthCommandHelper INSTANCE;
    private static final long timeoutMillis;

    static {
        INSTANCE = new AuthCommandHelper();

        timeoutMillis = TimeUnit.SECONDS.toMillis(10L);
    }

    private AuthCommandHelper() {
    }

    /**
     * Both null and text that fails to parse give 0, so "42" gives 42 while "12a" or null give 0;
     * callers treat 0 as "missing".
     */
    private final int parseIntOrZero(String value) {
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (Exception ignored) {
                return 0;
            }
        }

        return 0;
    }

    public final long getTimeoutMillis() {
        return timeoutMillis;
    }

    public final AuthResult toAuthResult(AuthAnswer answer, boolean strict, AuthCredentials credentials) {
        AuthResult result = null;
        // A null result is returned when isSuccess rejects the answer under the given strictness;
        // the credentials are passed through unchanged otherwise.
        if (answer.isSuccess(strict)) {
            // The expiry is scaled by 1000 here, so an expiresIn of 3600 is stored as 3600000.
            result = new AuthResult(answer.getAccessToken(), answer.getSecret(), answer.getUserId(), answer.isHttpsRequired(), answer.getExpiresIn() * 1000, answer.getTrustedHash(), credentials, answer.getWebviewAccessToken(), answer.getWebviewRefreshToken(), answer.getWebviewAccessTokenExpiresIn());
        }

        return result;
    }

    public final AuthResult fromWebAuthAnswer(WebAuthAnswer answer) {
        if (answer != null) {
            String token = answer.getAccessToken();
            // A null or blank token ends the parse with a null result.
            if (token != null && !token.isBlank()) {
                int userId = parseIntOrZero(answer.getParams().get("user_id"));
                // A user_id that is absent, unparsable or "0" yields a null result. For example,
                // params {"user_id":"5","expires_in":"60"} give user 5, expiry 60000 and empty
                // webview tokens.
                if (userId != 0) {
                    int expiresIn = parseIntOrZero(answer.getParams().get("expires_in"));
                    String rawValue = answer.getParams().get("webview_access_token");
                    String accessToken = rawValue;
                    if (rawValue == null) {
                        accessToken = "";
                    }

                    rawValue = answer.getParams().get("webview_refresh_token");
                    String refreshToken = rawValue;
                    if (rawValue == null) {
                        refreshToken = "";
                    }

                    // The web path carries no secret, no trusted hash and no credentials, and it
                    // passes false for the HTTPS flag.
                    return new AuthResult(token, "", userId, false, expiresIn * 1000, null, null, accessToken, refreshToken, parseIntOrZero(answer.getParams().get("webview_access_token_expires_in")));
                }
            }
        }

        return null;
    }
}
