package com.vk.imageloader.view

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.facebook.drawee.view.SimpleDraweeView

/**
 * An image view that loads its image by URL through Fresco, with a placeholder while loading and
 * another when there is no image to load.
 */
open class VKImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SimpleDraweeView(context, attrs) {

    private var placeholder: Drawable? = null
    private var emptyPlaceholder: Drawable? = null

    /**
     * Kept here as well, so load can put it back after an empty-image placeholder took its place.
     */
    fun setPlaceholderImage(drawable: Drawable?) {
        placeholder = drawable
        hierarchy.setPlaceholderImage(drawable)
    }

    fun setEmptyImagePlaceholder(drawable: Drawable?) {
        // Only stored: it shows on the next load with a null or empty URL, not now.
        emptyPlaceholder = drawable
    }

    /**
     * A null or empty URL clears the image and shows the empty-image placeholder, if one is set.
     */
    fun load(url: String?) {
        if (url.isNullOrEmpty()) {
            clearImage()
            emptyPlaceholder?.let { hierarchy.setPlaceholderImage(it) }
        } else {
            // puts back the loading placeholder that an empty load may have replaced
            emptyPlaceholder?.let { hierarchy.setPlaceholderImage(placeholder) }
            setImageURI(url)
        }
    }

    fun loadUrl(url: String?) {
        load(url)
    }

    fun clearImage() {
        // The controller is dropped as well as the hierarchy reset, so the old request no longer
        // drives this view.
        controller = null
        hierarchy.reset()
    }

    /** Tints the loaded image (not the placeholders). */
    fun setActualColorFilter(filter: ColorFilter?) {
        hierarchy.setActualImageColorFilter(filter)
    }
}
