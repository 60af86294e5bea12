package com.vk.auth.landing

import android.os.Bundle
import android.view.View
import com.vk.auth.DefaultSignUpRouter
import com.vk.auth.base.AuthFragment
import com.vk.auth.resources.LayoutResources
import com.vk.auth.resources.R

/** The first screen when no user is saved: sign in by phone or with login and password. */
class LandingFragment : AuthFragment(LayoutResources.vk_auth_choose_auth_method_fragment) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws ClassCastException unless the registered router is a DefaultSignUpRouter.
        val router = authConfig.router as DefaultSignUpRouter
        view.findViewById<View>(R.id.vk_auth_by_phone).setOnClickListener { router.openEnterPhone() }
        // false: opened from this screen, not from an intent.
        view.findViewById<View>(R.id.vk_auth_by_login).setOnClickListener { router.openLoginPass(false) }
    }
}
