/*
 * Runs the two server steps of phone verification for a VerifyInfo. First, a validate request
 * yields a result holding a code. Then a confirm request sends that code with the confirmation
 * details. The static validate reuses an existing result without sending a request; otherwise it
 * stores the server's result in the VerifyInfo before calling back. confirm needs setVerifyInfo to
 * have been called and validation to have finished.
 */
package com.vk.account.verify.h

import com.vk.account.verify.PhoneVerifyContractsValidationView
import com.vk.account.verify.PhoneVerifyManager
import com.vk.account.verify.PhoneVerifyManager.VerifyCallback
import com.vk.account.verify.PhoneVerifyManager.VerifyInfo
import com.vk.auth.api.commands.ValidatePhoneCancelCommand
import com.vk.auth.api.commands.ValidatePhoneCommand
import com.vk.auth.api.commands.ValidatePhoneConfirmCommand
import com.vk.auth.api.models.ConfirmPhoneResponse
import com.vk.auth.api.models.ValidatePhoneResult
import com.vk.auth.internal.AuthLibBridge
import com.vk.core.extensions.subscribeQuietly
import com.vk.core.extensions.withProgress
import com.vk.core.util.AppContextHolder
import com.vk.log.L
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class PhoneValidationPresenter : PhoneConfirmationPresenter() {
    private var verifyInfo: VerifyInfo? = null
    private var pendingConfirmation: PhoneConfirmationPresenter.ConfirmationInfo? = null

    override fun confirm(info: PhoneConfirmationPresenter.ConfirmationInfo) {
        // Without a VerifyInfo there is no result to confirm, so the error is shown at once and no
        // request is made.
        val verifyInfo = this.verifyInfo ?: run {
            L.e("error confirmation!")
            showError()
            return
        }

        // one confirmation request at a time; a failed one lets the next through
        if (pendingConfirmation != null) return
        pendingConfirmation = info

        buildConfirmRequest(verifyInfo, info)
            .subscribe(Consumer { response ->
                L.d("phone confirm $response")
                view?.onPhoneConfirmed()
            }, Consumer {
                L.e("phone confirmation error=$it")
                pendingConfirmation = null
                showError(AppContextHolder.context.getString(2131888718))
            })
    }

    fun setVerifyInfo(verifyInfo: VerifyInfo) {
        this.verifyInfo = verifyInfo
    }

    override fun attachView(view: PhoneVerifyContractsValidationView) {
        this.view = view
        view.setPresenter(this)
    }

    fun validate() {
        val verifyInfo = this.verifyInfo ?: run {
            L.e("error: empty verify info!")
            return
        }

        validate(verifyInfo, object : VerifyCallback {
            override fun onPhoneReady(verifyInfo: VerifyInfo) {
                // Passes only a typed, non-blank phone, and null when the user entered none.
                this@PhoneValidationPresenter.startConfirmation(AppContextHolder.context, verifyInfo.phoneOrNull)
            }

            override fun onError(verifyInfo: VerifyInfo, error: String?) {
                view?.showError(error)
            }

            override fun onCancel(verifyInfo: VerifyInfo) {
                view?.dismiss()
            }

            override fun onFinish(verifyInfo: VerifyInfo) {
                view?.dismiss()
            }
        })
    }

    fun cancelValidation(verifyInfo: VerifyInfo, reason: ValidatePhoneCancelCommand.Reason) {
        Companion.cancelValidation(verifyInfo, reason)
    }

    companion object {
        fun cancelValidation(verifyInfo: VerifyInfo, reason: ValidatePhoneCancelCommand.Reason) {
            // The request's outcome is not returned to the caller.
            val model = AuthLibBridge.authModel()
            model.execute(ValidatePhoneCancelCommand(verifyInfo.accountVerify.sid(), reason, model.clientId, model.clientSecret))
                .subscribeQuietly()
        }

        private fun buildConfirmRequest(verifyInfo: VerifyInfo, info: PhoneConfirmationPresenter.ConfirmationInfo): Observable<ConfirmPhoneResponse> {
            // Throws if validation has not stored a result yet. The code comes from that result,
            // while the sid comes from the confirmation details rather than from the account
            // verification.
            val result = verifyInfo.result!!
            val code = result.code()
            val model = AuthLibBridge.authModel()
            return model.execute(ValidatePhoneConfirmCommand(
                info.sid(),
                code,
                info.email(),
                info.firstName(),
                info.lastName(),
                model.clientId,
                model.clientSecret
            )).withProgress(PhoneVerifyManager.activity)
        }

        fun validate(verifyInfo: VerifyInfo, callback: VerifyCallback?): Disposable? {
            // A stored result means this phone was already validated, so the callback runs
            // synchronously and null is returned. Callers must treat a null Disposable as nothing
            // to cancel.
            if (verifyInfo.hasResult()) {
                callback?.onPhoneReady(verifyInfo)
                return null
            }

            // Read once here so the result is stored with the same phone that was sent, even if
            // the VerifyInfo changes while the request runs.
            val phone = verifyInfo.phoneOrNull
            return buildValidateRequest(verifyInfo, phone)
                .subscribe(Consumer { result ->
                    verifyInfo.update(phone, result)
                    callback?.onPhoneReady(verifyInfo)
                }, Consumer {
                    // Only the throwable's message reaches the callback, and that message may be
                    // null.
                    callback?.onError(verifyInfo, it.message)
                })
        }

        private fun buildValidateRequest(verifyInfo: VerifyInfo, phone: String?): Observable<ValidatePhoneResult> {
            val model = AuthLibBridge.authModel()
            // A null phone is passed as is when the user has typed none.
            return model.execute(ValidatePhoneCommand(verifyInfo.accountVerify.sid(), phone, false, model.clientId, model.clientSecret, model.libverifyInfo))
                .withProgress(PhoneVerifyManager.activity)
        }
    }
}
