/*
 * Records, for each view, which theme attribute or resource drives each of its visual properties,
 * and reapplies them when the theme changes. The entries live in a SparseIntArray kept as a view
 * tag under theme_tag_key and keyed by ThemeKeyAttributes keys. They come either from the bind*
 * calls or from bindThemeAttributes, which reads the inflation attributes through the registered
 * rule visitors and the built-in android attribute checks. applyTheme later walks that array,
 * resolves each value against the given context and sets the result on the view. Before that loop
 * it lets Themable views recolor themselves and gives RecyclerView, ProgressBar,
 * SwipeRefreshLayout and WebView their own handling.
 */
package com.vk.core.ui.themes

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import resources.design.palette.R
import resources.design.palette.ThemeColors
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.vk.core.drawable.RecoloredDrawable
import com.vk.core.extensions.DrawableExt
import com.vk.core.util.Screen
import com.vk.core.util.resolveThemeColor
import com.vk.extensions.afterLayout
import com.vk.extensions.toolbar.ToolbarExt
import com.vk.metrics.eventtracking.VkTracker
import com.vk.webapp.utils.WebClients

class ThemeBinder {

    /**
     * Visitors run in insertion order and before the built-in checks in collectAttributeColors, so
     * a visitor affects only views whose attributes are collected after it is added.
     */
    private val ruleVisitors = ArrayList<ThemeTagRuleVisitor>()

    companion object {
        private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
        private val themeTagKey = R.id.theme_tag_key
        // Order matters: a color filter mode is stored on the view as its index in this array, so
        // a stored mode value of 5 means SRC_IN, and reordering would change what already stored
        // indices decode to.
        private val modes = arrayOf(
                PorterDuff.Mode.CLEAR,
                PorterDuff.Mode.SRC,
                PorterDuff.Mode.DST,
                PorterDuff.Mode.SRC_OVER,
                PorterDuff.Mode.DST_OVER,
                PorterDuff.Mode.SRC_IN,
                PorterDuff.Mode.DST_IN,
                PorterDuff.Mode.SRC_OUT,
                PorterDuff.Mode.DST_OUT,
                PorterDuff.Mode.SRC_ATOP,
                PorterDuff.Mode.DST_ATOP,
                PorterDuff.Mode.XOR,
                PorterDuff.Mode.DARKEN,
                PorterDuff.Mode.LIGHTEN,
                PorterDuff.Mode.MULTIPLY,
                PorterDuff.Mode.SCREEN,
                PorterDuff.Mode.ADD,
                PorterDuff.Mode.OVERLAY
        )

        // Returns the shared array itself rather than a copy, so writing into it changes the
        // mapping used by modeIndex and modeAt.
        fun getModes(): Array<PorterDuff.Mode> {
            return modes
        }

        // A mode not found in the array falls back to index 0, which modeAt decodes as CLEAR.
        private fun modeIndex(mode: PorterDuff.Mode): Int {
            val modeIndex = modes.indexOf(mode)
            return if (modeIndex < 0 || modes.size <= modeIndex) 0 else modeIndex
        }

        // Out-of-range indices decode to CLEAR, as does a missing stored mode, since
        // getStoredValue then yields 0.
        private fun modeAt(index: Int): PorterDuff.Mode {
            return if (index < 0 || modes.size <= index) modes[0] else modes[index]
        }
    }

    fun clearTheme(view: View) {
        // Without the tag, the next bindThemeAttributes call reparses the XML attributes, and
        // applyTheme skips its per-attribute loop.
        view.setTag(themeTagKey, null)
    }

    fun bindBackgroundDrawable(view: View, @AttrRes attrRes: Int) {
        storeThemeValue(view, attrRes, ThemeKeyAttributes.BACKGROUND_DRAWABLE)
    }

    fun bindImageDrawable(view: ImageView, @AttrRes attrRes: Int) {
        storeThemeValue(view, attrRes, ThemeKeyAttributes.IMAGE_DRAWABLE)
    }

    fun bindImageColorFilter(view: ImageView, @AttrRes attrRes: Int, mode: PorterDuff.Mode) {
        // The mode is stored under its own key as an index into modes, because the array holds
        // only ints; applyTheme reads it back when it reaches IMAGE_COLOR_FILTER.
        storeThemeValue(view, attrRes, ThemeKeyAttributes.IMAGE_COLOR_FILTER)
        storeThemeValue(view, modeIndex(mode), ThemeKeyAttributes.IMAGE_COLOR_FILTER_MODE)
    }

    fun bindBackgroundResource(view: View, @DrawableRes res: Int) {
        // Unlike the attribute-based binders, the value here is a drawable resource id, which
        // applyTheme loads as-is rather than resolving it to a color.
        storeThemeValue(view, res, ThemeKeyAttributes.BACKGROUND_RES)
    }

    fun bindBackground(view: View, @AttrRes attrRes: Int) {
        storeThemeValue(view, attrRes, ThemeKeyAttributes.BACKGROUND)
    }

    fun bindTextColor(view: View, @AttrRes attrRes: Int) {
        storeThemeValue(view, attrRes, ThemeKeyAttributes.TEXT_COLOR)
    }

    fun bindTitleColor(view: View, @AttrRes attrRes: Int) {
        storeThemeValue(view, attrRes, ThemeKeyAttributes.TITLE_COLOR)
    }

    private fun readAttrResId(attrs: AttributeSet, name: String): Int {
        val attributeValue = attrs.getAttributeValue(ANDROID_NS, name)

        return if (null != attributeValue && attributeValue.startsWith("@")) {
            attributeValue.replace("@", "").toInt()
        } else {
            0
        }
    }

    /**
     * Precondition: the view must already carry a theme array, since getThemeArray casts the tag
     * without a null check; a missing key yields 0.
     */
    private fun getStoredValue(view: View, attrKey: ThemeKeyAttributes): Int {
        return getThemeArray(view).get(attrKey.key)
    }

    /**
     * For a LinearLayoutManager this captures the first visible position and the top pixel offset
     * of the first attached child, so position 12 scrolled 40px up gives (12, -40); both are
     * restored after the rebind.
     */
    private fun refreshRecyclerView(recyclerView: RecyclerView) {
        val adapter = recyclerView.adapter
        val layoutManager = recyclerView.layoutManager
        var scrollIndex = 0
        var scrollOffset = 0
        if (layoutManager is LinearLayoutManager) {
            scrollIndex = layoutManager.findFirstVisibleItemPosition()
            scrollOffset = layoutManager.getChildAt(0)?.top ?: 0
        }
        // Drop the adapter and the recycled holders so every item is rebuilt with the current theme
        recyclerView.adapter = null
        recyclerView.recycledViewPool.clear()
        recyclerView.swapAdapter(adapter, true)

        if (layoutManager is LinearLayoutManager) {
            layoutManager.scrollToPositionWithOffset(scrollIndex, scrollOffset)
        }
    }

    /**
     * Acts only when the WebView client can be queried. A WebClients client picks its own
     * force-dark setting, any other client gets FORCE_DARK_OFF, and the setting is written only
     * where FORCE_DARK is supported.
     */
    @SuppressLint("RestrictedApi")
    private fun applyWebViewClientTheme(webView: WebView) {
        if (WebViewFeature.isFeatureSupported(WebViewFeature.GET_WEB_VIEW_CLIENT)) {
            val webViewClient = WebViewCompat.getWebViewClient(webView)
            val forceDarkMode = if (webViewClient is WebClients) {
                webViewClient.darkMode()
            } else {
                WebSettingsCompat.FORCE_DARK_OFF
            }
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(webView.settings, forceDarkMode)
            }
        }
    }

    /**
     * themeSpecialView calls this for WebViews, and it also works on a WebView that has no theme
     * array.
     */
    fun themeWebView(webView: WebView) {
        applyWebViewClientTheme(webView)
        tintScrollBar(webView)
    }

    private fun getOrCreateThemeArray(view: View): SparseIntArray {
        // A new array is not attached here; storeThemeValue attaches it, so reading alone never
        // sets a tag.
        return if (hasThemeArray(view)) getThemeArray(view) else SparseIntArray()
    }

    private fun getThemeArray(view: View): SparseIntArray {
        // Throws if no tag is set, so callers check hasThemeArray first.
        return view.getTag(themeTagKey) as SparseIntArray
    }

    private fun hasThemeArray(view: View): Boolean {
        return view.getTag(themeTagKey) != null
    }

    private fun storeThemeValue(view: View, value: Int, attrKey: ThemeKeyAttributes) {
        val array = getOrCreateThemeArray(view)
        // append acts like a keyed insert when the key is not the largest, and it overwrites an
        // existing key, so binding the same property twice keeps the last value.
        array.append(attrKey.key, value)
        // Setting the tag is what attaches a newly created array; for an existing one it sets the
        // same instance again.
        view.setTag(themeTagKey, array)
    }

    private fun recolorDrawable(drawable: Drawable, color: Int): Drawable {
        // An already recolored drawable is updated in place instead of being wrapped again, so
        // repeated theme switches do not nest wrappers.
        return if (drawable is RecoloredDrawable) {
            drawable.setColor(color)
            drawable
        } else {
            RecoloredDrawable(drawable, color)
        }
    }

    private fun themeRecyclerView(view: View?) {
        if (view !is RecyclerView) {
            return
        }
        refreshRecyclerView(view)
        // Item decorations that implement Themable recolor themselves, and
        // invalidateItemDecorations runs only if at least one of them did.
        var invalidate = false
        for (i in 0 until view.itemDecorationCount) {
            val decoration = view.getItemDecorationAt(i)
            if (decoration is Themable) {
                invalidate = true
                decoration.applyTheme()
            }
        }
        if (invalidate) {
            view.invalidateItemDecorations()
        }
        tintScrollBar(view)
    }

    // Recolors the vertical scroll bar thumb through the hidden View scroll cache
    private fun tintScrollBar(view: View) {
        try {
            // Walks up to View itself because getDeclaredField only sees fields declared on that
            // exact class; a View's superclass chain reaches View before Object, so the !! holds.
            var scrollableClass: Class<*> = view.javaClass
            while (scrollableClass != View::class.java) {
                scrollableClass = scrollableClass.superclass!!
            }

            val scrollCacheField = scrollableClass.getDeclaredField("mScrollCache")
            scrollCacheField.isAccessible = true
            val scrollCache = scrollCacheField.get(view)
            val scrollBarField = scrollCacheField.type.getDeclaredField("scrollBar")
            scrollBarField.isAccessible = true
            // The field and method lookups happen before the null checks, so a platform without
            // these members throws here and the failure is only logged.
            val setThumbMethod =
                    scrollBarField.type.getDeclaredMethod("setVerticalThumbDrawable", Drawable::class.java)
            val verticalThumbField = scrollBarField.type.getDeclaredField("mVerticalThumb")
            verticalThumbField.isAccessible = true
            if (scrollCache != null) {
                val scrollBar = scrollBarField.get(scrollCache)
                if (scrollBar != null) {
                    val thumb = verticalThumbField[scrollBar] as Drawable
                    // The thumb gets text_primary at alpha 81 of 255, about 32% opacity, and is
                    // set back through setVerticalThumbDrawable.
                    DrawableExt.tint(thumb, ColorUtils.setAlphaComponent(VKThemeHelper.themeColor(
                            ThemeColors.text_primary
                    ), 81))
                    setThumbMethod.invoke(scrollBarField.get(scrollCache), thumb)
                }
            }
        } catch (e: Exception) {
            VkTracker.logException(e)
        }
    }

    /**
     * The built-in checks run after the visitors, so for the same key a built-in match overwrites
     * what a visitor wrote; the capacity of 3 only presizes the array.
     */
    private fun collectAttributeColors(attrs: AttributeSet): SparseIntArray {
        val result = SparseIntArray(3)

        ruleVisitors.forEach {
            it.visit(result, attrs)
        }

        // Only values for which ThemeAttributes.isThemeAttr holds are kept, so literal colors in
        // the XML are not tracked.
        var themeAttr = VKThemeHelper.readThemeAttr(attrs, "textColor")
        if (ThemeAttributes.isThemeAttr(themeAttr)) {
            result.append(ThemeKeyAttributes.TEXT_COLOR.key, themeAttr)
        }

        themeAttr = VKThemeHelper.readThemeAttr(attrs, "background")
        if (ThemeAttributes.isThemeAttr(themeAttr)) {
            result.append(ThemeKeyAttributes.BACKGROUND.key, themeAttr)
        } else {
            // A background that is not a theme attribute falls back to a literal drawable
            // reference, stored as BACKGROUND_RES so that applyTheme reloads it from the current
            // context.
            val resAttr = readAttrResId(attrs, "background")
            if (resAttr > 0) {
                result.append(ThemeKeyAttributes.BACKGROUND_RES.key, resAttr)
            }
        }

        themeAttr = VKThemeHelper.readThemeAttr(attrs, "backgroundTint")
        if (ThemeAttributes.isThemeAttr(themeAttr)) {
            result.append(ThemeKeyAttributes.BACKGROUND_TINT.key, themeAttr)
        }

        themeAttr = VKThemeHelper.readThemeAttr(attrs, "tint")
        if (ThemeAttributes.isThemeAttr(themeAttr)) {
            result.append(ThemeKeyAttributes.IMAGE_TINT.key, themeAttr)
        } else {
            // tint is looked up through readThemeAttr first and readThemeAttrAlt second, while
            // contentScrim below is read only through readThemeAttrAlt.
            themeAttr = VKThemeHelper.readThemeAttrAlt(attrs, "tint")
            if (ThemeAttributes.isThemeAttr(themeAttr)) {
                result.append(ThemeKeyAttributes.IMAGE_TINT.key, themeAttr)
            }
        }

        themeAttr = VKThemeHelper.readThemeAttrAlt(attrs, "contentScrim")
        if (ThemeAttributes.isThemeAttr(themeAttr)) {
            result.append(ThemeKeyAttributes.CONTENT_SCRIM.key, themeAttr)
        }

        return result
    }

    /**
     * Dispatches on the first matching type; these views get this handling whether or not they
     * carry a theme array.
     */
    private fun themeSpecialView(view: View) {
        when (view) {
            is SwipeRefreshLayout -> themeSwipeRefresh(view)
            is ProgressBar -> themeProgressBar(view)
            is RecyclerView -> themeRecyclerView(view)
            is WebView -> themeWebView(view)
        }
    }

    /**
     * Only the indeterminate drawable is tinted, and only when one exists; a NullPointerException
     * raised while theming is swallowed and the bar is skipped.
     */
    fun themeProgressBar(progressBar: ProgressBar) {
        try {
            val color = VKThemeHelper.themeColor(ThemeColors.activity_indicator_tint)
            val colorStateList = ColorStateList(arrayOf(intArrayOf(0)), intArrayOf(color))
            if (progressBar.indeterminateDrawable != null) {
                progressBar.indeterminateTintList = colorStateList
            }
        } catch (ex: NullPointerException) {
        }
    }

    /**
     * The spinner offset runs from -36dp to 36dp, with scaling chosen by
     * MilkshakeHelper.progressScaleEnabled().
     */
    fun themeSwipeRefresh(swipeRefresh: SwipeRefreshLayout) {
        swipeRefresh.setColorSchemeColors(VKThemeHelper.themeColor(ThemeColors.accent))
        swipeRefresh.setProgressBackgroundColorSchemeColor(VKThemeHelper.themeColor(
                ThemeColors.modal_card_background
        ))
        swipeRefresh.setProgressViewOffset(
                MilkshakeHelper.progressScaleEnabled(), -Screen.dp(36), Screen.dp(36)
        )
    }

    /**
     * Compares the stored attribute id, not a resolved color, against the two header attributes,
     * and returns true only when a ToolbarExt header background was applied.
     */
    private fun applyToolbarBackground(toolbar: Toolbar, colorRes: Int): Boolean {
        return when {
            colorRes == ThemeColors.header_background -> {
                ToolbarExt.applyHeaderBackground(toolbar)
                true
            }
            colorRes == ThemeColors.header_alternate_background -> {
                ToolbarExt.applyAlternateHeaderBackground(toolbar)
                true
            }
            else -> false
        }
    }

    /**
     * Returns false when the toolbar has no theme array, has no BACKGROUND entry (read as 0), or
     * has a background other than the two header attributes.
     */
    fun themeToolbar(toolbar: Toolbar): Boolean {
        if (!hasThemeArray(toolbar)) {
            return false
        }
        val themeArray = getThemeArray(toolbar)

        val colorRes = themeArray.get(ThemeKeyAttributes.BACKGROUND.key, 0)
        return applyToolbarBackground(toolbar, colorRes)
    }

    private fun applyThemeToView(view: View) {
        // Toolbar header backgrounds are applied only after the toolbar has been laid out, through
        // afterLayout.
        if (view is Toolbar) {
            view.afterLayout {
                themeToolbar(view)
            }
        }
        themeSpecialView(view)
    }

    fun bindThemeAttributes(view: View, attrs: AttributeSet) {
        // A view that already has a theme array, for example from an earlier bind* call, keeps
        // that array, its XML attributes are not read, and applyThemeToView is skipped as well.
        if (hasThemeArray(view)) return

        val result = collectAttributeColors(attrs)
        // An empty result sets no tag, so hasThemeArray stays false for views with no theme-driven
        // attributes.
        if (result.size() > 0) {
            view.setTag(themeTagKey, result)
        }

        applyThemeToView(view)
    }

    fun addRuleVisitor(ruleVisitor: ThemeTagRuleVisitor) {
        ruleVisitors.add(ruleVisitor)
    }

    fun applyTheme(view: View, context: Context) {
        // Ignored views skip everything, including their own Themable callback and the
        // special-view handling.
        if (view is DynamicThemeIgnored) {
            return
        }

        // A Themable view recolors itself and then still goes through the generic handling below.
        if (view is Themable) {
            view.applyTheme()
        }

        themeRecyclerView(view)
        themeSpecialView(view)

        if (!hasThemeArray(view)) return

        val array = getThemeArray(view)
        var i = 0
        val size = array.size()
        while (i < size) {
            val key = array.keyAt(i)
            val resId = array.valueAt(i)
            // Each stored value is resolved against the given context, so the same array yields
            // new colors after the theme changes.
            val color = context.resolveThemeColor(resId)
            when (ThemeKeyAttributes.fromKey(key)) {
                ThemeKeyAttributes.BACKGROUND_RES -> {
                    try {
                        // A resource id that fails to resolve leaves the current background in
                        // place.
                        view.background = ContextCompat.getDrawable(context, resId)
                    } catch (err: Resources.NotFoundException) {
                    }
                }
                ThemeKeyAttributes.BACKGROUND -> {
                    view.setBackgroundColor(color)
                    // Toolbars first get the flat color, which applyToolbarBackground then
                    // replaces with a header background when the attribute is one of the header
                    // attributes.
                    if (view is Toolbar) {
                        applyToolbarBackground(view, resId)
                    }
                }
                ThemeKeyAttributes.BACKGROUND_TINT -> view.backgroundTintList = ColorStateList.valueOf(color)
                ThemeKeyAttributes.IMAGE_COLOR_FILTER_MODE -> (view as? TextView)?.setTextColor(AppCompatResources.getColorStateList(context, resId))
                ThemeKeyAttributes.TEXT_COLOR -> (view as? TextView)?.setTextColor(color)
                ThemeKeyAttributes.TITLE_COLOR -> (view as? Toolbar)?.setTitleTextColor(color)
                // BACKGROUND_DRAWABLE and IMAGE_DRAWABLE keep the view's current drawable and
                // recolor it through recolorDrawable.
                ThemeKeyAttributes.BACKGROUND_DRAWABLE -> view.background = recolorDrawable(view.background, color)
                ThemeKeyAttributes.IMAGE_DRAWABLE -> (view as? ImageView)?.let {
                    it.setImageDrawable(recolorDrawable(it.drawable, color))
                }
                ThemeKeyAttributes.IMAGE_TINT -> (view as? ImageView)?.apply {
                    clearColorFilter()
                    // IMAGE_TINT always uses SRC_IN; the path that honors a stored mode is
                    // IMAGE_COLOR_FILTER.
                    setColorFilter(color, PorterDuff.Mode.SRC_IN)
                }
                ThemeKeyAttributes.CONTENT_SCRIM -> (view as? CollapsingToolbarLayout)?.setContentScrimColor(color)
                ThemeKeyAttributes.IMAGE_COLOR_FILTER -> {
                    // The mode comes from the separate IMAGE_COLOR_FILTER_MODE entry, and the
                    // unchecked ImageView cast relies on this key being stored only for
                    // ImageViews, as bindImageColorFilter does.
                    val mode = modeAt(getStoredValue(view, ThemeKeyAttributes.IMAGE_COLOR_FILTER_MODE))
                    val imageView = view as ImageView
                    imageView.clearColorFilter()
                    imageView.setColorFilter(color, mode)
                }
                else -> {}
            }
            i++
        }
    }
}
