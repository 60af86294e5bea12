package com.vk.auth.base

import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.AuthLib
import com.vk.auth.main.AuthModel
import com.vk.auth.main.AuthRouter

/** A sign-in screen's presenter: its view while attached, the app's model and the open auth screen's router. */
abstract class BaseAuthPresenter<V : Any> {
    /**
     * Null after onDestroy and before attachView.
     */
    protected var view: V? = null

    val authModel: AuthModel get() = AuthLibBridge.authModel()

    /**
     * Throws if no config is registered. Read each time, so it follows the top config.
     */
    val authRouter: AuthRouter get() = AuthLib.config!!.router

    open fun attachView(view: V) {
        this.view = view
    }

    open fun onDestroy() {
        view = null
    }
}
