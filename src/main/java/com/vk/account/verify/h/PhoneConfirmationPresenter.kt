package com.vk.account.verify.h

import android.content.Context
import com.vk.account.verify.PhoneVerifyContractsValidationView

/** Confirms a validated phone: the view asks for the code and hands it to [confirm]. */
abstract class PhoneConfirmationPresenter {
    /**
     * Set by attachView. Until then startConfirmation and showError do nothing.
     */
    protected var view: PhoneVerifyContractsValidationView? = null

    abstract fun attachView(view: PhoneVerifyContractsValidationView)

    abstract fun confirm(info: ConfirmationInfo)

    /**
     * The context is unused; the view itself asks for the code.
     */
    @Suppress("UNUSED_PARAMETER")
    fun startConfirmation(context: Context, phone: String?) {
        view?.showCodeConfirmation(phone)
    }

    /** A null error shows the view's generic one. */
    protected fun showError(error: String? = null) {
        view?.showError(error)
    }

    /** What a confirmation is sent with: the validation's sid, and for a new account its email and name. */
    class ConfirmationInfo(
        private val sid: String,
        private val email: String? = null,
        private val firstName: String? = null,
        private val lastName: String? = null
    ) {
        fun sid(): String = sid

        fun email(): String? = email

        fun firstName(): String? = firstName

        fun lastName(): String? = lastName
    }
}
