package com.vk.core.ui.themes

import android.graphics.drawable.Drawable
import android.view.ContextThemeWrapper
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.vk.core.util.AppContextHolder
import com.vtosters.lite.R

object VKThemeHelper {

    /** A copy of the drawable tinted with a colour attribute of the app's theme. */
    @JvmStatic
    fun getRecoloredDrawable(@DrawableRes drawable: Int, @AttrRes colorAttr: Int): Drawable {
        val context = ContextThemeWrapper(AppContextHolder.context, R.style.AppTheme)
        val attrs = context.obtainStyledAttributes(intArrayOf(colorAttr))
        val color = attrs.getColor(0, 0)
        attrs.recycle()
        return DrawableCompat.wrap(ContextCompat.getDrawable(context, drawable)!!.mutate()).apply { DrawableCompat.setTint(this, color) }
    }
}
