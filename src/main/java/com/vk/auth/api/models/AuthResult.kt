/*
 * Carries a completed sign-in between components as a Parcelable. writeToParcel and CREATOR must
 * list the fields in the same order, with the boolean written as an int and the credentials as two
 * strings.
 */
package com.vk.auth.api.models

import android.os.Parcel
import android.os.Parcelable

/** A signed-in session; expiresIn is in milliseconds (0: no expiry). */
data class AuthResult(
    val accessToken: String,
    val secret: String?,
    val userId: Int,
    val httpsRequired: Boolean = false,
    val expiresIn: Int,
    val trustedHash: String? = null,
    val authCredentials: AuthCredentials? = null,
    val webviewAccessToken: String,
    val webviewRefreshToken: String,
    val webviewAccessTokenExpiresIn: Int
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accessToken)
        dest.writeString(secret)
        dest.writeInt(userId)
        dest.writeInt(if (httpsRequired) 1 else 0)
        dest.writeInt(expiresIn)
        dest.writeString(trustedHash)
        // A null username means there are no credentials; the reader rebuilds AuthCredentials only
        // when the username is non-null.
        dest.writeString(authCredentials?.username)
        dest.writeString(authCredentials?.password)
        dest.writeString(webviewAccessToken)
        dest.writeString(webviewRefreshToken)
        dest.writeInt(webviewAccessTokenExpiresIn)
    }

    /**
     * No file descriptors are written, so this is 0.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AuthResult> {
            override fun createFromParcel(source: Parcel): AuthResult {
                // The access token and both webview tokens are read with !!, so a parcel holding
                // null for any of them throws here.
                val accessToken = source.readString()!!
                val secret = source.readString()
                val userId = source.readInt()
                val httpsRequired = source.readInt() == 1
                val expiresIn = source.readInt()
                val trustedHash = source.readString()
                val username = source.readString()
                val password = source.readString()
                // The last three reads run in argument order, which matches the write order of
                // webviewAccessToken, webviewRefreshToken and webviewAccessTokenExpiresIn.
                return AuthResult(
                    accessToken, secret, userId, httpsRequired, expiresIn, trustedHash,
                    username?.let { AuthCredentials(it, password) },
                    source.readString()!!, source.readString()!!, source.readInt()
                )
            }

            override fun newArray(size: Int): Array<AuthResult?> = arrayOfNulls(size)
        }
    }
}
