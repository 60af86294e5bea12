/*
 * Declares the phone entry presenter and a delegate object holding its logic, each function taking
 * the presenter. All state (view, country, phone and pending request) lives in the presenter's
 * validator. Input changes update the validator and recheck whether continue is enabled; continue
 * runs validate, which makes the screen busy, asks the subclass for the request and passes the
 * answer to onValidationResult.
 */
package com.vk.auth.enterphone

import com.vk.auth.api.models.ValidatePhoneResult
import com.vk.auth.enterphone.choosecountry.Country
import com.vk.auth.main.AuthModel
import com.vk.auth.main.AuthStatSender
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/** The phone entry: a country and a number, validated by the server before the code check. */
interface EnterPhonePresenter {
    val screen: AuthStatSender.Screen
    /**
     * Holds the screen's view, country and phone; the delegate reads and writes them all through
     * it.
     */
    val validator: PhoneValidationPresenter<*>

    fun attachView(view: EnterPhoneView)
    fun selectCountry(country: Country)
    fun setPhoneEnabled(enabled: Boolean)
    fun showCountry(country: Country)
    fun onPhoneChanged(text: String)
    fun onDestroy()
    fun onContinueClicked()
    fun onTermsClicked()
    fun onSignUpClicked()
    fun onResumed()
    fun isInputValid(): Boolean

    /** The screen's logic, shared by the presenters; its state is kept by the presenter's validator. */
    object EnterPhonePresenterDelegate {
        @JvmStatic
        fun getScreen(presenter: EnterPhonePresenter) = AuthStatSender.Screen.PHONE

        @JvmStatic
        fun attachView(presenter: EnterPhonePresenter, view: EnterPhoneView) {
            // The view is stored first, because showCountry and onResumed reach the screen only
            // through validator.view.
            presenter.validator.view = view
            presenter.showCountry(presenter.validator.country)
            onResumed(presenter)
        }

        @JvmStatic
        fun selectCountry(presenter: EnterPhonePresenter, country: Country) {
            presenter.validator.country = country
            presenter.showCountry(country)
            // Rechecks the input, because the new calling code changes the digit count compared
            // with the 8 to 15 limit.
            onResumed(presenter)
        }

        @JvmStatic
        fun setPhoneEnabled(presenter: EnterPhonePresenter, enabled: Boolean) {
            presenter.validator.view?.setPhoneEnabled(enabled)
        }

        @JvmStatic
        fun showCountry(presenter: EnterPhonePresenter, country: Country) {
            presenter.validator.view?.showCountry(country)
        }

        @JvmStatic
        fun onPhoneChanged(presenter: EnterPhonePresenter, text: String) {
            // Keeps the raw text, spaces and dashes included; only fullPhone strips them out.
            presenter.validator.phone = text
            onResumed(presenter)
        }

        @JvmStatic
        fun onDestroy(presenter: EnterPhonePresenter) {
            // Clears the validator's subscriptions, so a late answer calls no callback.
            presenter.validator.dispose()
        }

        @JvmStatic
        fun onContinueClicked(presenter: EnterPhonePresenter) {
            // Nothing is sent while the input is invalid.
            if (presenter.isInputValid()) presenter.validator.validate()
        }

        @JvmStatic
        fun onTermsClicked(presenter: EnterPhonePresenter) {
            val validator = presenter.validator
            validator.view?.openUrl(validator.model.getTermsUrl(validator.country.isoCode))
        }

        /** A sign-up starts with the same validation of the phone. */
        @JvmStatic
        fun onSignUpClicked(presenter: EnterPhonePresenter) = onContinueClicked(presenter)

        @JvmStatic
        fun onResumed(presenter: EnterPhonePresenter) {
            presenter.validator.view?.setContinueEnabled(presenter.isInputValid())
        }

        @JvmStatic
        fun isInputValid(presenter: EnterPhonePresenter) = presenter.validator.isPhoneValid()
    }

    /** Validates the number on the server; the screen is busy until the answer comes. */
    abstract class PhoneValidationPresenter<M : AuthModel>(private val initialModel: M?, country: Country?) {
        var view: EnterPhoneView? = null
        /**
         * A null country falls back to Country.DEFAULT.
         */
        var country: Country = country ?: Country.DEFAULT
        var phone: String = ""
        private val disposables = CompositeDisposable()

        /**
         * Throws when built with a null model unless a subclass overrides this.
         */
        open val model: M get() = initialModel!!

        /** The number with the country code, as "+" and digits. */
        val fullPhone: String get() = "+" + country.phoneCode + phone.filter { it.isDigit() }

        /** Digits, spaces, dashes and brackets only; 8 to 15 digits with the country code. */
        fun isPhoneValid(): Boolean =
            phone.all { it.isDigit() || it in " -()" } && fullPhone.length - 1 in 8..15

        fun validate() {
            // The number is captured once so the answer is paired with what was sent, even if the
            // user edits the field while waiting. For example, code 7 and "912 345-67-89" give
            // "+79123456789": 11 digits, within 8..15.
            val phone = fullPhone
            // Disables the phone field and continue until the request ends with an answer or an
            // error.
            setBusy(true)
            disposables.add(requestValidation(country, phone).subscribe({
                setBusy(false)
                onValidationResult(ValidationResult(phone, it))
            }, {
                setBusy(false)
                view?.showError(it)
            }))
        }

        fun dispose() = disposables.clear()

        private fun setBusy(busy: Boolean) {
            view?.setPhoneEnabled(!busy)
            // Continue comes back only if the current phone is still valid.
            view?.setContinueEnabled(!busy && isPhoneValid())
        }

        protected abstract fun requestValidation(country: Country, phone: String): Observable<ValidatePhoneResult>

        protected abstract fun onValidationResult(validationResult: ValidationResult)

        class ValidationResult(val phone: String, val result: ValidatePhoneResult)
    }
}
