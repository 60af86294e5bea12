/*
 * Drives the resend button of the code entry screen. While sending is not allowed, it counts down
 * from a fixed 60-second delay, refreshing the label once a second on the main thread, then shows
 * the default label. onResume starts the countdown and onDestroy disposes it. The entered code and
 * reset requests are forwarded to the router.
 */
package com.vk.account.verify.h

import com.vk.account.verify.PhoneVerifyContractsCodePresenter
import com.vk.account.verify.PhoneVerifyContractsCodeView
import com.vk.account.verify.PhoneVerifyContractsRouter
import com.vk.account.verify.PhoneVerifyManager
import com.vk.log.L
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class CodeConfirmPresenter(
    private val router: PhoneVerifyContractsRouter?,
    private val isSms: Boolean,
    private var canSend: Boolean
) : PhoneVerifyContractsCodePresenter {
    private var code: String? = null
    private var timerDisposable: Disposable? = null
    private var view: PhoneVerifyContractsCodeView? = null
    private var lastSentTime = 0L

    /**
     * For SMS, the button is enabled only once the count reaches zero. Other kinds always get the
     * same enabled label. Nothing is updated while no activity is current.
     */
    private fun showTimerText(timer: Long) {
        val activity = PhoneVerifyManager.activity ?: return

        val isEnabled = !isSms || timer <= 0
        val text = if (isSms) {
            if (timer > 0) {
                activity.getString(2131888723, timer)
            } else {
                activity.getString(2131888722)
            }
        } else {
            activity.getString(2131888717)
        }

        view?.updateResendButton(text, isEnabled)
    }

    private fun showDefaultText() {
        showTimerText(0)
    }

    private fun startTimer() {
        if (isSendAllowed()) {
            showDefaultText()
            return
        }

        // Each call starts the countdown over from the full delay, because lastSentTime is set
        // again here.
        showTimerText(resendDelay / 1000)
        lastSentTime = System.currentTimeMillis()
        // Disposing the previous interval keeps repeated onResume calls from running two
        // countdowns at once.
        timerDisposable?.dispose()
        // ticks every second until the resend delay has passed
        timerDisposable = Observable.interval(0, TICK_INTERVAL, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                val now = System.currentTimeMillis()
                if (now < lastSentTime + resendDelay) {
                    // For example, 1500 ms after the start this shows (60000 - 1500) / 1000 = 58,
                    // as whole seconds rounded down.
                    showTimerText((resendDelay - (now - lastSentTime)) / 1000)
                } else {
                    showDefaultText()
                    timerDisposable?.dispose()
                }
            }, ErrorLogger)
    }

    override fun reset() {
        // After a reset, sending is not allowed, so the next onResume starts a countdown instead
        // of showing the default label.
        canSend = false
        code = null
        router?.onReset()
    }

    override fun getCode(): String? = code

    override fun isRouterReady(): Boolean = router?.isReady() == true

    override fun isSendAllowed(): Boolean = canSend

    override fun attachView(view: PhoneVerifyContractsCodeView) {
        this.view = view
    }

    override fun cancel() {
        PhoneVerifyManager.showVerifyInfo()
    }

    override fun setCode(code: String?) {
        this.code = code
        router?.onCodeChanged(code)
    }

    override fun onDestroy() {
        super.onDestroy()
        timerDisposable?.dispose()
    }

    override fun onResume() {
        startTimer()
    }

    companion object {
        /**
         * Passing this as the error handler keeps a failing interval from reaching RxJava's global
         * error handler.
         */
        private val ErrorLogger = Consumer<Throwable> { L.d(it) }

        private val TICK_INTERVAL = TimeUnit.SECONDS.toMillis(1)
        private val resendDelay = TimeUnit.SECONDS.toMillis(60)
    }
}
