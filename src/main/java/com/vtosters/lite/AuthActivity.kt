/*
 * Sign-in activity whose config wraps a router that places fragments in the given content
 * container. Sign-up starts at the first screen the router picks from the stored users and the
 * intent's extras.
 */
package com.vtosters.lite

import android.content.Context
import android.os.Bundle
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.api.models.AuthResult
import com.vk.auth.internal.InternalAuthConfig
import com.vk.auth.internal.InternalSignUpRouter
import com.vk.auth.main.AuthCallback
import com.vk.bridges.AuthBridge

/** The app's sign-in screen, its launcher: a completed sign-in keeps the session and closes it. */
class AuthActivity : DefaultAuthActivity<AppAuthConfig>() {

    override fun createConfig(args: Bundle?, contentId: Int) =
        AppAuthConfig(this, args, InternalSignUpRouter(this, supportFragmentManager, contentId))

    override fun createAuthCallback(): AuthCallback = object : AuthCallback {
        override fun onAuth(authResult: AuthResult) {
            // Refresh comes before finish so the bridge's cached id and token match the session
            // just saved.
            AuthBridge.authBridge.refresh()
            finish()
        }
    }

    override fun openSignUpScreen() {
        authConfig.router.resolveFirstScreen(authConfig.usersStore, intent.extras)
    }
}

class AppAuthConfig(context: Context, bundle: Bundle?, router: InternalSignUpRouter) :
    InternalAuthConfig<InternalSignUpRouter>(context, bundle, router)
