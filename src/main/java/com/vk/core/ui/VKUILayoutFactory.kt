package com.vk.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.vk.core.ui.themes.VKThemeHelper

/**
 * Creates the inflated views (AppCompat's widgets through the activity's delegate, others through
 * the inflater) and records their theme attributes, so that a theme switch can recolour them.
 * Tags it cannot create (a fragment) are left to the activity.
 */
class VKUILayoutFactory(
    private val delegate: AppCompatDelegate,
    private val inflater: VKLayoutInflater
) : LayoutInflater.Factory2 {

    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
        // The delegate goes first so its AppCompat widgets win; a null from it falls through to
        // the inflater.
        val view = delegate.createView(parent, name, context, attrs)
            ?: try {
                inflater.createViewFromName(name, attrs)
            } catch (e: ClassNotFoundException) {
                null
            }
            ?: return null
        // Only views created here get their theme attributes recorded.
        VKThemeHelper.themeBinder.bindThemeAttributes(view, attrs)
        return view
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
        onCreateView(null, name, context, attrs)
}
