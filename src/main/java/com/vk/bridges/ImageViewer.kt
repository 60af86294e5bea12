/*
 * Declares the contract for opening a full-screen viewer over four kinds of media items. Each call
 * takes a starting point, the item list, a host context and a ViewerCallback, and returns a
 * ViewerResult typed to the same items. ViewerCallback lets the caller supply page views, labels,
 * thumbnail bounds and flags, and receive page and visibility events.
 */
package com.vk.bridges

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import com.vk.dto.common.AttachmentWithMedia
import com.vk.dto.common.Image
import com.vk.dto.photo.Photo
import com.vk.im.engine.models.attaches.AttachWithImage

interface ImageViewer {

    fun showAttachments(
        position: Int,
        attachments: List<AttachmentWithMedia>,
        parentActivity: Activity,
        callback: ViewerCallback
    ): ViewerResult<AttachmentWithMedia>

    fun showImages(
        position: Int,
        photos: List<Image>,
        context: Context,
        callback: ViewerCallback
    ): ViewerResult<Image>

    /**
     * The starting item is given as attach rather than as an index into attachWithImage.
     */
    fun showAttachWithImage(
        attach: AttachWithImage,
        attachWithImage: List<AttachWithImage>,
        parentActivity: Activity,
        callback: ViewerCallback
    ): ViewerResult<AttachWithImage>

    fun showPhotos(
        position: Int,
        photos: List<Photo>,
        context: Context,
        callback: ViewerCallback
    ): ViewerResult<Photo>

    interface ViewerResult<T> {
        fun onResult(images: List<T>)

        fun onFinished(isSuccess: Boolean)

        companion object
    }

    /**
     * Every member has a default, so implementers override only what they need; a null return
     * means no custom value.
     */
    interface ViewerCallback {

        fun getPageView(page: Int): View? {
            return null
        }

        fun getOptions(): ViewerFlags {
            return ViewerFlags()
        }

        fun formatLabel(page: Int, count: Int): String? {
            return null
        }

        fun getThumbnailRect(): Rect? {
            return null
        }

        fun onPageChanged(page: Int) {
        }

        fun getInitialPage(): Int? {
            return null
        }

        fun onShown() {
        }

        fun onHidden() {
        }

        fun onReady() {
        }

        fun isSwipeEnabled(): Boolean {
            return true
        }

        fun onDismiss() {
        }

    }

    /**
     * Concrete callback that keeps every default, usable directly or as a base.
     */
    open class DefaultViewerCallback : ViewerCallback

    /**
     * Setters never change the receiver but return a modified copy:
     * ViewerFlags().setHasFooter(false) yields header true and footer false, while the original
     * keeps both true.
     */
    open class ViewerFlags(
        private var hasHeader: Boolean = true,
        private var hasFooter: Boolean = true
    ) {
        /**
         * Subclasses that add state must override this, or the setters return a plain ViewerFlags
         * and drop that state.
         */
        protected open fun copy(): ViewerFlags {
            return ViewerFlags(hasHeader, hasFooter)
        }

        fun setHasHeader(hasHeader: Boolean): ViewerFlags {
            val flags = copy()
            flags.hasHeader = hasHeader
            return flags
        }

        fun setHasFooter(hasFooter: Boolean): ViewerFlags {
            val flags = copy()
            flags.hasFooter = hasFooter
            return flags
        }

        fun hasHeader(): Boolean {
            return hasHeader
        }

        fun hasFooter(): Boolean {
            return hasFooter
        }
    }
}
