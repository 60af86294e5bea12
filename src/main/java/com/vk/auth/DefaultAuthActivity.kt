/*
 * Base activity that hosts the sign-up flow. onCreate is final and runs a fixed order of
 * overridable hooks. Subclasses supply the config and callback, which are registered with AuthLib
 * and removed again in onDestroy. A static reference makes each new instance finish the previous
 * one. The fragment container id is given to the config and also assigned to the root view, so
 * both refer to the same container.
 */
package com.vk.auth

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentActivity
import com.vk.auth.main.AuthCallback
import com.vk.auth.main.AuthLib
import com.vk.auth.main.SignUpConfig
import com.vk.auth.resources.Ids
import com.vk.auth.resources.R
import com.vk.auth.resources.Styles

abstract class DefaultAuthActivity<C : SignUpConfig> : FragmentActivity() {

    protected lateinit var authConfig: C

    private var authCallback: AuthCallback? = null

    protected open fun lockOrientationOnPhone() {
        // Only devices where the resource flag is false are forced into portrait.
        if (!resources.getBoolean(R.bool.vk_is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    protected open fun configureSoftInput() {
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    @CallSuper
    protected open fun onBeforeCreate() = Unit

    protected abstract fun createConfig(args: Bundle?, contentId: Int): C

    protected abstract fun createAuthCallback(): AuthCallback

    protected open fun initAuthConfig(args: Bundle?) {
        val config = createConfig(args, Ids.fragment_container)
        authConfig = config
        AuthLib.registerConfig(config)
    }

    @CallSuper
    protected open fun checkIntent(intent: Intent): Boolean = true

    @CallSuper
    protected open fun createContentLayout(args: Bundle?) {
        val root = FrameLayout(this)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        root.id = Ids.fragment_container
        setContentView(root, params)
    }

    final override fun onCreate(args: Bundle?) {
        onBeforeCreate()
        lockOrientationOnPhone()
        configureSoftInput()
        // The old instance is finished before this one is stored, so a second launch replaces the
        // first.
        currentInstance?.finish()
        currentInstance = this
        // The theme is applied before super.onCreate so that views created later use it.
        setTheme(getThemeResId())
        if (!checkIntent(intent)) {
            // Rejected intents still call super.onCreate but skip callback, config and layout,
            // which the guards in onDestroy allow for.
            super.onCreate(args)
            return
        }
        authCallback = createAuthCallback().also { AuthLib.addCallback(it) }
        // The config is registered before super.onCreate, so it is already in AuthLib when saved
        // fragments are recreated.
        initAuthConfig(args)
        super.onCreate(args)
        createContentLayout(args)
        // A null bundle means a fresh start. After recreation the restored screens stay instead of
        // the first screen opening again.
        if (args == null) {
            openSignUpScreen()
        }
    }

    override fun getThemeResId(): Int = Styles.VkAuth_DefaultTheme_Light

    protected open fun openSignUpScreen() {
        authConfig.router.openFirstScreen()
    }

    override fun onDestroy() {
        // Removes the very callback that onCreate added.
        authCallback?.let { AuthLib.removeCallback(it) }
        unregisterAuthConfig()
        // This check stops an older instance destroyed after a newer one took over from clearing
        // the newer reference.
        if (currentInstance == this) {
            currentInstance = null
        }
        super.onDestroy()
    }

    protected open fun unregisterAuthConfig() {
        // the config is never created when checkIntent rejected the intent
        if (::authConfig.isInitialized) {
            AuthLib.unregisterConfig(authConfig)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // AuthLib adds its own state to the same bundle after the activity's state is saved.
        AuthLib.saveState(outState)
    }

    companion object {
        private var currentInstance: DefaultAuthActivity<*>? = null
    }
}
