/*
 * Lets the user replace the phone to verify. changePhone stores the new number in the shared
 * VerifyInfo, which also clears any earlier result, and starts a fresh validation whose callbacks
 * go to the attached view. onDestroy disposes the last request.
 */
package com.vk.account.verify.h

import com.vk.account.verify.PhoneVerifyContracts
import com.vk.account.verify.PhoneVerifyContractsChangeView
import com.vk.account.verify.PhoneVerifyManager
import io.reactivex.disposables.Disposable

class PhoneChangePresenter(verifyInfo: PhoneVerifyManager.VerifyInfo) : PhoneVerifyContracts {
    private var disposable: Disposable? = null
    private var view: PhoneVerifyContractsChangeView? = null

    private val verifyInfo: PhoneVerifyManager.VerifyInfo = verifyInfo

    override fun attachView(view: PhoneVerifyContractsChangeView) {
        this.view = view
    }

    override fun changePhone(phone: String) {
        verifyInfo.update(phone)
        disposable = PhoneValidationPresenter.validate(verifyInfo, view)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }
}
