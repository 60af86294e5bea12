/*
 * Gives an AppCompat activity one VKLayoutInflater, built the first time the layout inflater
 * service is requested and returned for every later request, optionally over a ContextThemeWrapper
 * holding the current theme. onCreate installs VKUILayoutFactory on it before AppCompat setup
 * runs, and applyTheme pushes the current theme to both the wrapper and the activity.
 */
package com.vk.core.ui.themes

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import com.vk.core.ui.VKLayoutInflater
import com.vk.core.ui.VKUILayoutFactory
import com.vk.core.util.ThreadUtils

open class ThemableActivity : AppCompatActivity(), Themable {

    protected lateinit var vkLayoutInflater: VKLayoutInflater

    private val themedContext: Context = this

    private var themeWrapper: ContextThemeWrapper? = null

    @SuppressLint("ServiceCast")
    override fun getLayoutInflater(): VKLayoutInflater {
        // The cast holds because getSystemService below returns the VKLayoutInflater for this
        // service name.
        return getSystemService(Context.LAYOUT_INFLATER_SERVICE) as VKLayoutInflater
    }

    override fun getSystemService(name: String): Any? {
        return if (Context.LAYOUT_INFLATER_SERVICE == name) {
            // The lazy setup is not synchronized, so it is limited to the main thread.
            ThreadUtils.checkMainThread()
            if (!::vkLayoutInflater.isInitialized) {
                val inflaterContext: Context = if (useThemeWrapper()) {
                    // useThemeWrapper is read only on this first request, and the wrapper keeps
                    // the theme that is current at that moment until applyTheme changes it.
                    themeWrapper = ContextThemeWrapper(this, VKThemeHelper.currentThemeRes())
                    themeWrapper!!
                } else this
                // Taken from baseContext, because LayoutInflater.from(this) would call this same
                // method again.
                val originalInflater = LayoutInflater.from(baseContext)
                vkLayoutInflater = VKLayoutInflater(originalInflater, inflaterContext)
            }
            vkLayoutInflater
        } else {
            super.getSystemService(name)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must precede super.onCreate: AppCompat installs its own factory there only when none is
        // set, and a LayoutInflater accepts a factory just once.
        vkLayoutInflater.factory2 = VKUILayoutFactory(delegate, vkLayoutInflater)
        super.onCreate(savedInstanceState)
    }

    protected open fun useThemeWrapper() = false

    override fun applyTheme() {
        // The wrapper is null unless useThemeWrapper returned true when the inflater was built.
        themeWrapper?.setTheme(VKThemeHelper.currentThemeRes())
        themedContext.setTheme(VKThemeHelper.currentThemeRes())
    }
}
