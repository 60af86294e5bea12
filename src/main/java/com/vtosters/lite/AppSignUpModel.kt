/*
 * Sign-in model bound to app id 1 and AuthUtils' language; App also passes APP_ID to the messaging
 * engine.
 */
package com.vtosters.lite

import android.content.Context
import com.vk.auth.DefaultAuthModel
import com.vk.auth.main.SignUpModel
import com.vk.auth.utils.AuthUtils

/** The app's sign-in model. */
class AppSignUpModel(context: Context) : DefaultAuthModel(context, APP_ID, AuthUtils.lang), SignUpModel {
    companion object {
        const val APP_ID = 1
    }
}
