/*
 * Base screen for the sign-in flow. Subclasses pass a request to signIn; its result goes to
 * AuthLib.notifyAuth, and its error is shown as a toast.
 */
package com.vk.auth.base

import android.widget.Toast
import androidx.fragment.app.Fragment
import com.vk.auth.api.models.AuthResult
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.AuthLib
import com.vk.auth.main.AuthModel
import com.vk.auth.main.SignUpConfig
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/** A sign-in screen: its requests run while it is shown, a completed sign-in goes to AuthLib's callbacks. */
abstract class AuthFragment(layoutId: Int) : Fragment(layoutId) {
    /**
     * Holds signIn's subscriptions. It is cleared in onDestroyView, so a late answer never reaches
     * a view that is gone.
     */
    private val disposables = CompositeDisposable()

    protected val authModel: AuthModel get() = AuthLibBridge.authModel()

    /**
     * Throws when no config is registered in AuthLib.
     */
    protected val authConfig: SignUpConfig get() = AuthLib.config!!

    protected fun signIn(request: Observable<AuthResult>) {
        disposables.add(request.subscribe(AuthLib::notifyAuth, ::showError))
    }

    open fun showError(error: Throwable) {
        Toast.makeText(requireContext(), error.message ?: error.toString(), Toast.LENGTH_LONG).show()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
