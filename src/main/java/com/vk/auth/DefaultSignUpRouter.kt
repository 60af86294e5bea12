package com.vk.auth

import android.app.Activity
import androidx.fragment.app.FragmentManager
import com.vk.auth.enterphone.EnterPhoneFragment
import com.vk.auth.exchangelogin.ExchangeLoginFragment
import com.vk.auth.landing.LandingFragment
import com.vk.auth.main.SignUpRouter

/** The sign-in flow's router: the first screens start the flow, so the back key leaves it from them. */
open class DefaultSignUpRouter(activity: Activity, fragmentManager: FragmentManager, containerId: Int) :
    DefaultAuthRouter(activity, fragmentManager, containerId), SignUpRouter {

    override fun openFirstScreen() = openLanding()

    /**
     * Not kept in the back stack, so the back key leaves the flow from here instead of returning
     * to it.
     */
    fun openLanding() = runTransaction(RouterTransaction(LandingFragment(), null, false))

    fun openExchangeLogin() = runTransaction(RouterTransaction(ExchangeLoginFragment(), null, false))

    /**
     * Kept in the back stack: the back key returns to the screen before it.
     */
    fun openEnterPhone() = runTransaction(RouterTransaction(EnterPhoneFragment(), EnterPhoneFragment.createArgs(null, null)))
}
