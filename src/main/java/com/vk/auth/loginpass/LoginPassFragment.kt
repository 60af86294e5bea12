/*
 * Reads the login and password from the form, builds a login auth state and passes AuthHelper's
 * token request to signIn. It uses the registered config's users store and trusted hash provider.
 */
package com.vk.auth.loginpass

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.vk.auth.AuthHelper
import com.vk.auth.base.AuthFragment
import com.vk.auth.main.VkAuthState
import com.vk.auth.resources.LayoutResources
import com.vk.auth.resources.R

/** Signs in with a login and a password. */
class LoginPassFragment : AuthFragment(LayoutResources.vk_auth_enter_login_password) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val login = view.findViewById<EditText>(R.id.vk_auth_login)
        val password = view.findViewById<EditText>(R.id.vk_auth_password)
        // Only a fresh screen takes the login from its arguments; a restored one keeps what the
        // user typed.
        if (savedInstanceState == null) login.setText(arguments?.getString(KEY_LOGIN))
        view.findViewById<View>(R.id.vk_auth_sign_in).setOnClickListener {
            // The config is read at click time, so the one registered last in AuthLib is used.
            val config = authConfig
            val authState = VkAuthState.byLogin(login.text.toString(), password.text.toString())
            signIn(AuthHelper.requestToken(requireContext(), authModel, authState, config.usersStore, config.trustedHashProvider, null))
        }
    }

    companion object {
        private const val KEY_LOGIN = "login"

        fun createArgs(login: String?) = Bundle().apply { putString(KEY_LOGIN, login) }
    }
}
