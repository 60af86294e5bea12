package com.vk.auth

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.vk.auth.loginpass.LoginPassFragment
import com.vk.auth.main.AuthRouter
import com.vk.auth.main.VkAuthState
import com.vk.auth.verification.base.CheckCodeFragment
import com.vk.auth.verification.base.CodeState

/** Opens the sign-in screens in the activity's container; each one replaces the screen shown. */
open class DefaultAuthRouter(
    val activity: Activity,
    protected val fragmentManager: FragmentManager,
    protected val containerId: Int
) : AuthRouter {

    /** A screen to open: the back key returns from it when it is kept in the back stack. */
    class RouterTransaction(var fragment: Fragment, var args: Bundle?, val addToBackStack: Boolean = true)

    protected fun runTransaction(transaction: RouterTransaction) {
        /**
         * Set before the fragment is added, since a fragment's arguments cannot change once its
         * state is saved.
         */
        transaction.fragment.arguments = transaction.args
        val fragmentTransaction = fragmentManager.beginTransaction().replace(containerId, transaction.fragment)
        /**
         * An unnamed back stack entry, so the back key undoes just this replace.
         */
        if (transaction.addToBackStack) fragmentTransaction.addToBackStack(null)
        /**
         * The screen changes later on the main thread, and commit throws if the activity's state
         * is already saved.
         */
        fragmentTransaction.commit()
    }

    override fun openLoginPass(fromIntent: Boolean, login: String?) =
        runTransaction(RouterTransaction(LoginPassFragment(), LoginPassFragment.createArgs(login)))

    /**
     * The check screen comes from buildAuthTransaction, so subclasses can change how the phone is
     * checked.
     */
    override fun openLibVerifyCheck(authState: VkAuthState?, phone: String, login: String, sid: String) =
        runTransaction(buildAuthTransaction(authState, sid, phone, login))

    /**
     * codeState goes to the screen, so it opens in the given code state.
     */
    override fun openCheckCode(authState: VkAuthState?, phone: String, sid: String, codeState: CodeState, isAuth: Boolean) =
        runTransaction(RouterTransaction(CheckCodeFragment(), CheckCodeFragment.createArgs(sid, phone, authState, codeState)))

    /** The check of a phone for sign-in: here by a code sent in an SMS. */
    protected open fun buildAuthTransaction(authState: VkAuthState?, sid: String, phone: String, login: String) =
        RouterTransaction(CheckCodeFragment(), CheckCodeFragment.createArgs(sid, phone, authState, null))

    /** The check of a phone for sign-up: here by a code sent in an SMS. */
    protected open fun buildSignUpTransaction(sid: String, token: String) =
        RouterTransaction(CheckCodeFragment(), CheckCodeFragment.createArgs(sid, null, null, null))
}
