/*
 * Supplies settings for the auth screens and runs API commands through a VKAuthApiManager built at
 * construction. Each command runs on the IO scheduler, and its result is delivered on the Android
 * main thread. The protected subscribeAndObserve helpers apply the same threading to other streams
 * in subclasses.
 */
package com.vk.auth

import android.content.Context
import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.VKDefaultValidationHandler
import com.vk.auth.api.ApiCommand
import com.vk.auth.api.VKAuthApiManager
import com.vk.auth.main.AuthModel
import com.vk.auth.utils.AuthUtils
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.regex.Pattern

open class DefaultAuthModel(
    context: Context,
    final override val appId: Int,
    override val lang: String
) : AuthModel {

    protected val appContext: Context = context.applicationContext

    override val supportEmail: String = "support@vk.com"

    /**
     * Alternatives are tried left to right, so the longest code wins. On "12345678" a search
     * matches all eight digits, not the first six or four. On "123456" the eight-digit branch
     * fails and six digits match.
     */
    override val codePattern: Pattern = Pattern.compile("\\d{8}|\\d{6}|\\d{4}")
    override val eightDigitCodePattern: Pattern = Pattern.compile("\\d{8}")

    private val apiManager: VKAuthApiManager

    /**
     * The API manager is built when the model is constructed, using the app context so that no
     * activity is retained; it runs the model's commands.
     */
    init {
        apiManager = VKAuthApiManager(
            VKApiConfig(
                appContext,
                appId,
                VKDefaultValidationHandler(appContext),
                version = "5.119",
                lang = AuthUtils.lang
            )
        )
    }

    protected fun <T> subscribeAndObserve(observable: Observable<T>, scheduler: Scheduler): Observable<T> {
        return observable.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread())
    }

    override fun <T> execute(command: ApiCommand<T>): Observable<T> =
        subscribeAndObserve(Observable.fromCallable { apiManager.execute(command) }, Schedulers.io())

    protected fun <T> subscribeAndObserveSingle(single: Single<T>, scheduler: Scheduler): Single<T> {
        return single.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread())
    }

    override fun getTermsUrl(countryCode: String): String =
        String.format("https://m.vk.com/terms?api_view=1&cc=%s&lang=%s", countryCode, AuthUtils.lang)

    override fun getPrivacyUrl(countryCode: String): String =
        String.format("https://m.vk.com/privacy?api_view=1&cc=%s&lang=%s", countryCode, AuthUtils.lang)
}
