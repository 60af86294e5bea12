package com.vk.auth.exchangelogin

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.vk.auth.AuthHelper
import com.vk.auth.base.AuthFragment
import com.vk.auth.resources.LayoutResources
import com.vk.auth.resources.R

/** The first screen when users are saved: signs in as the first of them by exchanging the saved token. */
class ExchangeLoginFragment : AuthFragment(LayoutResources.vk_auth_exchange_login_fragment) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws if the store is null or holds no users.
        val usersStore = authConfig.usersStore!!
        val user = usersStore.getUsers(requireContext()).first()
        view.findViewById<TextView>(R.id.vk_auth_exchange_user).text = getString(R.string.vk_auth_exchange_title, user.userId)
        view.findViewById<View>(R.id.vk_auth_continue).setOnClickListener {
            // Token and user id are those read when the view was built, not at the click.
            signIn(AuthHelper.requestTokenByExchange(requireContext(), authModel, user.accessToken, user.userId, usersStore))
        }
    }
}
