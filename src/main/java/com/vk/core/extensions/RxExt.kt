package com.vk.core.extensions

import android.app.Activity
import android.app.ProgressDialog
import com.vk.log.L
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** Subscribes for the side effect only; an error is logged. */
fun <T> Observable<T>.subscribeQuietly(): Disposable = subscribe({}, { L.e(it) })

/** Shows a progress dialog on the activity while subscribed; nothing without an activity. */
@Suppress("DEPRECATION")
fun <T> Observable<T>.withProgress(activity: Activity?): Observable<T> {
    if (activity == null) return this
    var dialog: ProgressDialog? = null
    // Indeterminate, with no title or message. Created on each subscription and dismissed on
    // complete, error or dispose.
    return doOnSubscribe { dialog = ProgressDialog.show(activity, null, null, true) }
        .doFinally { dialog?.dismiss() }
}
