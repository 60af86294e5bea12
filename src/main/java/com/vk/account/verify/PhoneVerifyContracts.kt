package com.vk.account.verify

import com.vk.account.verify.h.PhoneValidationPresenter

/** The phone change step: validates a new phone for the verification. */
interface PhoneVerifyContracts {
    fun attachView(view: PhoneVerifyContractsChangeView)

    fun changePhone(phone: String)

    /**
     * Does nothing unless overridden.
     */
    fun onDestroy() {}
}

/** Told how the validation of a changed phone went. */
interface PhoneVerifyContractsChangeView : PhoneVerifyManager.VerifyCallback

/** The view that the validation and confirmation of the phone drive. */
interface PhoneVerifyContractsValidationView {
    fun setPresenter(presenter: PhoneValidationPresenter)

    /** Asks for the code sent to the phone (null: the verification's own phone). */
    fun showCodeConfirmation(phone: String?)

    fun onPhoneConfirmed()

    /**
     * A null error shows the view's generic one.
     */
    fun showError(error: String?)

    fun dismiss()
}

/** The code step: keeps the code entered and runs the resend countdown. */
interface PhoneVerifyContractsCodePresenter {
    fun attachView(view: PhoneVerifyContractsCodeView)

    fun getCode(): String?

    fun setCode(code: String?)

    fun reset()

    /**
     * Whether the router holds a code that can be confirmed.
     */
    fun isRouterReady(): Boolean

    fun isSendAllowed(): Boolean

    fun cancel()

    fun onResume()

    fun onDestroy() {}
}

/**
 * Shows the resend countdown through the button's label and whether it can be pressed.
 */
interface PhoneVerifyContractsCodeView {
    fun updateResendButton(text: String, enabled: Boolean)
}

/** Where the code step hands the code on. */
interface PhoneVerifyContractsRouter {
    fun onCodeChanged(code: String?)

    fun onReset()

    /**
     * True once a code is ready to be confirmed.
     */
    fun isReady(): Boolean
}
