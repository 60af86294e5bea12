package com.vk.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

/**
 * The themable activities' inflater: finds framework views by their short names as the system's
 * inflater does, and hands its factory on to its clones.
 */
class VKLayoutInflater(original: LayoutInflater, newContext: Context) : LayoutInflater(original, newContext) {

    /**
     * Clones stay VKLayoutInflater, so inflaters taken from child contexts still try the framework
     * prefixes below.
     */
    override fun cloneInContext(newContext: Context): LayoutInflater = VKLayoutInflater(this, newContext)

    override fun onCreateView(name: String, attrs: AttributeSet): View? {
        // Each miss throws ClassNotFoundException and the next package is tried, in array order.
        for (prefix in prefixes) {
            try {
                return createView(name, prefix, attrs)
            } catch (e: ClassNotFoundException) {
            }
        }
        // Only reached when every prefix missed: the base lookup has the last word.
        return super.onCreateView(name, attrs)
    }

    /** Creates the view of the tag [name]: a short framework name or a full class name. */
    internal fun createViewFromName(name: String, attrs: AttributeSet): View? =
        if (name.contains('.')) createView(name, null, attrs) else onCreateView(name, attrs)

    private companion object {
        val prefixes = arrayOf("android.widget.", "android.webkit.", "android.app.")
    }
}
