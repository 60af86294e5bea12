package com.vk.core.ui.themes

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.vk.core.drawable.RecoloredDrawable
import com.vk.core.util.AppContextHolder
import com.vk.core.util.resolveThemeColor
import java.util.Collections
import java.util.WeakHashMap

/**
 * The current theme: a light or dark theme, the milkshake one while milkshake is activated. A
 * switch re-sets the theme of the open [Themable] activities and recolours their views through
 * [themeBinder]. The Application registers it for the activities' lifecycle.
 */
object VKThemeHelper : Application.ActivityLifecycleCallbacks {

    private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"

    val themeBinder = ThemeBinder()

    /**
     * Weak keys: a finished activity that missed onActivityDestroyed is not held. Only Themable
     * activities are ever added.
     */
    private val activities: MutableSet<Activity> = Collections.newSetFromMap(WeakHashMap())
    private var theme: VKTheme? = null
    /**
     * A cache for the current theme; setTheme drops it on every switch.
     */
    private var themedContext: Context? = null

    @JvmStatic
    fun getCurrentTheme(): VKTheme = theme ?: themeFor(true).also { theme = it }

    @JvmStatic
    fun currentThemeRes(): Int = getCurrentTheme().themeResId

    /** The colour that the current theme gives [attr]. */
    @JvmStatic
    fun themeColor(@AttrRes attr: Int): Int {
        // Built on first use and reused until the theme changes.
        val context = themedContext
            ?: ContextThemeWrapper(AppContextHolder.context, currentThemeRes()).also { themedContext = it }
        return context.resolveThemeColor(attr)
    }

    @JvmStatic
    fun resolveColor(@AttrRes attr: Int): Int = themeColor(attr)

    @JvmStatic
    fun getRecoloredDrawable(@DrawableRes res: Int, @AttrRes attr: Int): Drawable =
        RecoloredDrawable(ContextCompat.getDrawable(AppContextHolder.context, res)!!, themeColor(attr))

    /** Picks the theme again after the milkshake state changed, keeping light or dark. */
    @JvmStatic
    fun refresh() {
        setTheme(themeFor(getCurrentTheme().isLight))
    }

    /** The theme attribute id of the attribute [name] ("?id"), 0 if it is no theme attribute. */
    fun readThemeAttr(attrs: AttributeSet, name: String): Int =
        parseThemeAttr(attrs.getAttributeValue(ANDROID_NS, name))

    /** Like [readThemeAttr], for the attribute [name] in any namespace (the app's own attributes). */
    fun readThemeAttrAlt(attrs: AttributeSet, name: String): Int {
        for (i in 0 until attrs.attributeCount) {
            if (attrs.getAttributeName(i) == name) {
                // With several same-named attributes, the first holding a theme reference wins;
                // plain values are skipped.
                val attr = parseThemeAttr(attrs.getAttributeValue(i))
                if (attr != 0) return attr
            }
        }
        return 0
    }

    /**
     * "?123" gives 123; "#fff", "?foo", "" or null give 0.
     */
    private fun parseThemeAttr(value: String?): Int =
        if (value != null && value.startsWith("?")) value.substring(1).toIntOrNull() ?: 0 else 0

    private fun themeFor(light: Boolean): VKTheme = when {
        // Milkshake takes precedence; light or dark is kept either way.
        MilkshakeHelper.isActivated() -> if (light) VKTheme.VKAPP_MILK_LIGHT else VKTheme.VKAPP_MILK_DARK
        else -> if (light) VKTheme.VKAPP_LIGHT else VKTheme.VKAPP_DARK
    }

    private fun setTheme(newTheme: VKTheme) {
        // The same theme again does nothing, so refresh without a milkshake change recolours
        // nothing.
        if (newTheme == theme) return
        theme = newTheme
        // Makes themeColor resolve against the new theme from now on.
        themedContext = null
        // Iterates over a snapshot, as the weak set can change while activities are updated.
        for (activity in activities.toList()) {
            (activity as Themable).applyTheme()
            // Activity first, then every view of its window, depth first.
            applyTheme(activity.window.decorView, activity)
        }
    }

    private fun applyTheme(view: View, context: Context) {
        themeBinder.applyTheme(view, context)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) applyTheme(view.getChildAt(i), context)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Other activities are never recoloured by a switch.
        if (activity is Themable) activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
