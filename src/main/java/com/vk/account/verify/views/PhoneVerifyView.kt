/*
 * Shows phone verification as a series of dialogs on the manager's current activity. The phone
 * dialog either validates the unchanged phone through the shared validation presenter or hands an
 * edited phone to a PhoneChangePresenter; that presenter's callbacks (onPhoneReady, onError,
 * onCancel, onFinish) come back here. When code confirmation is asked for, the phone dialog is
 * replaced by a code dialog run by a CodeConfirmPresenter. The entered code is routed back through
 * onCodeChanged, onReset and isReady, which keep it on info.result. Because this one object plays
 * all four roles, every callback acts on the same dialog field.
 */
package com.vk.account.verify.views

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import com.vk.account.verify.PhoneVerifyContractsChangeView
import com.vk.account.verify.PhoneVerifyContractsCodeView
import com.vk.account.verify.PhoneVerifyContractsRouter
import com.vk.account.verify.PhoneVerifyContractsValidationView
import com.vk.account.verify.PhoneVerifyManager
import com.vk.account.verify.PhoneVerifyManager.VerifyInfo
import com.vk.account.verify.h.CodeConfirmPresenter
import com.vk.account.verify.h.PhoneChangePresenter
import com.vk.account.verify.h.PhoneConfirmationPresenter.ConfirmationInfo
import com.vk.account.verify.h.PhoneValidationPresenter
import com.vk.auth.api.commands.ValidatePhoneCancelCommand
import com.vtosters.lite.R

/**
 * The phone verification as a dialog on the current activity: first the phone (changed when edited),
 * then the code sent to it, with the resend button that the code step's countdown drives.
 */
class PhoneVerifyView private constructor(
    private val activity: Activity,
    private val info: VerifyInfo
) : PhoneVerifyContractsValidationView, PhoneVerifyContractsChangeView, PhoneVerifyContractsCodeView,
    PhoneVerifyContractsRouter {
    /**
     * Starts as the manager's shared presenter; setPresenter can replace it, and every later
     * validate or confirm goes to whichever one is current.
     */
    private var presenter: PhoneValidationPresenter = PhoneVerifyManager.presenter
    /**
     * Holds the phone dialog first, then the code dialog; dismiss and updateResendButton act on
     * whichever one is held.
     */
    private var dialog: AlertDialog? = null
    private var codeInput: EditText? = null

    private fun showPhoneStep() {
        presenter.attachView(this)
        presenter.setVerifyInfo(info)
        val input = EditText(activity)
        input.inputType = InputType.TYPE_CLASS_PHONE
        input.setText(info.phone)
        dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.phone_verify_title)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ -> onPhoneEntered(input.text.toString()) }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                presenter.cancelValidation(info, ValidatePhoneCancelCommand.Reason.CANCEL)
            }
            .show()
    }

    private fun onPhoneEntered(phone: String) {
        // An unchanged phone goes straight to validation. An edited one goes through the change
        // step first, and its onPhoneReady callback then validates.
        if (phone == info.phone) {
            presenter.validate()
        } else {
            PhoneChangePresenter(info).apply { attachView(this@PhoneVerifyView) }.changePhone(phone)
        }
    }

    override fun setPresenter(presenter: PhoneValidationPresenter) {
        this.presenter = presenter
    }

    override fun showCodeConfirmation(phone: String?) {
        // Without a validation result there is no sid and no validation type, so no code dialog is
        // opened.
        val result = info.result ?: return
        dialog?.dismiss()
        // Passes this view as the router, together with whether the validation type is "sms".
        val codePresenter = CodeConfirmPresenter(this, result.validationType == "sms", false)
        codePresenter.attachView(this)
        val input = EditText(activity)
        input.inputType = InputType.TYPE_CLASS_NUMBER
        codeInput = input
        // OK and resend get null listeners here because getButton only returns buttons after
        // show(); their real listeners are set below.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.phone_verify_code, phone ?: info.phone))
            .setView(input)
            .setPositiveButton(android.R.string.ok, null)
            .setNeutralButton(R.string.phone_verify_resend, null)
            .setNegativeButton(android.R.string.cancel) { _, _ -> codePresenter.cancel() }
            .setOnDismissListener { codePresenter.onDestroy() }
            .show()
        // From here on, dismiss and updateResendButton act on the code dialog.
        this.dialog = dialog
        // these two leave the dialog open
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            // The code goes to the code presenter first.
            codePresenter.setCode(input.text.toString())
            // Confirmation is sent only when the router is ready, and it carries only the result's
            // sid.
            if (codePresenter.isRouterReady()) presenter.confirm(ConfirmationInfo(result.sid))
        }
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
            // Resend clears the code step, refreshes the info with its phone and runs validation
            // again.
            codePresenter.reset()
            info.update(info.phoneOrNull)
            presenter.validate()
        }
        // Called last, once the field points at the code dialog, so any resend-button update it
        // makes reaches this dialog.
        codePresenter.onResume()
    }

    override fun onPhoneConfirmed() {
        dismiss()
    }

    override fun showError(error: String?) {
        // A null error falls back to the generic confirmation error text.
        Toast.makeText(activity, error ?: activity.getString(R.string.phone_verify_confirm_error), Toast.LENGTH_LONG).show()
    }

    override fun dismiss() {
        dialog?.dismiss()
    }

    /**
     * The changed phone was accepted; validation then runs on the current presenter.
     */
    override fun onPhoneReady(verifyInfo: VerifyInfo) {
        presenter.validate()
    }

    override fun onError(verifyInfo: VerifyInfo, error: String?) {
        showError(error)
    }

    override fun onCancel(verifyInfo: VerifyInfo) {
        dismiss()
    }

    override fun onFinish(verifyInfo: VerifyInfo) {
        dismiss()
    }

    override fun updateResendButton(text: String, enabled: Boolean) {
        dialog?.getButton(DialogInterface.BUTTON_NEUTRAL)?.apply {
            this.text = text
            isEnabled = enabled
        }
    }

    override fun onCodeChanged(code: String?) {
        // The code is stored on the validation result; without a result it is dropped.
        info.result?.code = code
    }

    override fun onReset() {
        info.result?.code = null
        // Also empties the input field so that it matches the cleared code.
        codeInput?.setText("")
    }

    /**
     * Ready only when a non-empty code is stored; a null result, a null code or an empty code all
     * mean not ready.
     */
    override fun isReady(): Boolean = !info.result?.code.isNullOrEmpty()

    companion object {
        /** Shows the verification on the current activity; nothing without one. */
        fun show(info: VerifyInfo) {
            // Without a current activity no dialog can be shown, so the call returns quietly.
            PhoneVerifyView(PhoneVerifyManager.activity ?: return, info).showPhoneStep()
        }
    }
}
