/*
 * Stores and reads auth extras under fixed keys that the put and get helpers share. The readers
 * return null or false when the intent, bundle or key is missing.
 */
package com.vk.auth

import android.content.Intent
import android.os.Bundle
import com.vk.auth.api.models.AuthResult

object AuthIntentHelper {

    fun putAuthResult(intent: Intent, authResult: AuthResult): Intent = intent.putExtra("authResult", authResult)

    fun putOpenLoginPass(intent: Intent, openLoginPass: Boolean): Intent = intent.putExtra("openLoginPass", openLoginPass)

    fun getAuthResult(intent: Intent?): AuthResult? = intent?.getParcelableExtra("authResult")

    fun isOpenLoginPass(args: Bundle?): Boolean = args?.getBoolean("openLoginPass", false) ?: false
}
