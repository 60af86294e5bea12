/*
 * Holds the one pending account phone verification and shows its prompt once the feed section has
 * stayed active for the verification's delay. setAccountVerify stores the verification and, if it
 * is valid, registers a listener for the feed section. Activation posts a timeout task, and
 * inactivity cancels it. When the timeout runs, it shows PhoneVerifyView and unregisters the
 * listener. VerifyInfo carries the verification, an optional typed phone and the validation result
 * between the presenters.
 */
package com.vk.account.verify

import android.app.Activity
import android.text.TextUtils
import com.vk.account.verify.h.PhoneValidationPresenter
import com.vk.account.verify.views.PhoneVerifyView
import com.vk.auth.api.AccountPhoneVerify
import com.vk.auth.api.models.ValidatePhoneResult
import com.vk.common.AppStateTracker
import com.vk.core.util.ThreadUtils
import com.vk.stats.AppUseTime

object PhoneVerifyManager {
    private var accountVerify: AccountPhoneVerify? = null
    private val stateCallback: AppStateTracker.Listener = object : AppStateTracker.Listener {
        override fun onInactive() {
            cancelRefresh()
        }

        override fun onActive() {
            scheduleRefresh()
        }
    }
    private val instance = PhoneValidationPresenter()
    private val refreshTask = Runnable { onTimeout() }

    val activity: Activity?
        get() = AppStateTracker.currentActivity()

    val presenter: PhoneValidationPresenter
        get() = instance

    /**
     * All four checks must pass before a listener is registered or a timeout is posted. A null
     * verification, an empty sid or phone, or a negative delay means nothing is scheduled.
     */
    private fun hasValidVerify(): Boolean {
        return accountVerify != null &&
                !TextUtils.isEmpty(accountVerify!!.sid()) &&
                !TextUtils.isEmpty(accountVerify!!.phone()) &&
                accountVerify!!.delay() >= 0
    }

    /**
     * Runs on each activation of the feed section, so the full delay starts over each time. For
     * example, a delay of 30 posts the task 30000 ms later.
     */
    private fun scheduleRefresh() {
        if (hasValidVerify()) {
            val delay = accountVerify!!.delay().toLong()
            // the delay is given in seconds
            ThreadUtils.postDelayed(refreshTask, delay * 1000)
        }
    }

    private fun cancelRefresh() {
        ThreadUtils.cancel(refreshTask)
    }

    /**
     * Unregistering here stops later activations from posting the task again for this
     * verification.
     */
    private fun onTimeout() {
        showVerifyInfo()
        AppUseTime.removeListener(AppUseTime.Section.feed, stateCallback)
    }

    fun showVerifyInfo() {
        PhoneVerifyView.show(VerifyInfo(accountVerify!!))
    }

    @JvmStatic
    fun setAccountVerify(accountVerify: AccountPhoneVerify?) {
        // Setting the same non-null verification again is ignored, so the listener is not added
        // twice. Another one drops the pending task and the listener of the one it replaces.
        if (this.accountVerify != null && this.accountVerify == accountVerify) return
        cancelRefresh()
        AppUseTime.removeListener(AppUseTime.Section.feed, stateCallback)
        this.accountVerify = accountVerify
        // A null or invalid verification leaves no listener behind, because the old one was
        // already removed above.
        if (hasValidVerify()) {
            AppUseTime.addListener(AppUseTime.Section.feed, stateCallback)
        }
    }

    interface VerifyCallback {
        fun onPhoneReady(verifyInfo: VerifyInfo)

        fun onError(verifyInfo: VerifyInfo, error: String?)

        fun onCancel(verifyInfo: VerifyInfo)

        fun onFinish(verifyInfo: VerifyInfo)
    }

    /**
     * result changes only through update, which replaces the typed phone and the result together.
     * So update(phone) alone clears any earlier result.
     */
    open class VerifyInfo(
        val accountVerify: AccountPhoneVerify,
        result: ValidatePhoneResult? = null
    ) {
        var result: ValidatePhoneResult? = result
            private set

        private var _phone: String? = null
        /**
         * A blank entry counts as none. For example, update("  ") makes phoneOrNull null, and
         * phone falls back to the account's own number.
         */
        val phoneOrNull: String?
            get() = _phone.takeIf { !it.isNullOrBlank() }

        val phone: String
            get() = phoneOrNull ?: accountVerify.phone()

        fun hasResult(): Boolean = result != null

        fun update(phone: String?, result: ValidatePhoneResult? = null) {
            _phone = phone
            this.result = result
        }
    }
}
