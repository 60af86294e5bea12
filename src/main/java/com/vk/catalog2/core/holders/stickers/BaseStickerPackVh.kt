/*
 * Base holder for sticker pack catalog cells. createView inflates the layout resource given by the
 * subclass, caches the child views and sets up their image hierarchies. bind casts the block to
 * UIBlockStickerPack and passes its pack to bindData, which subclasses extend. The lateinit views
 * exist only after createView, so createView must run before bind.
 */
package com.vk.catalog2.core.holders.stickers

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DimenRes
import com.vk.catalog2.core.CatalogResColors
import com.vk.catalog2.core.CatalogResIds
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.stickers.UIBlockStickerPack
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.dimenPx
import com.vk.dto.stickers.StickerStockItem
import com.vk.extensions.hide
import com.vk.extensions.onClick
import com.vk.extensions.show
import com.vk.imageloader.view.VKImageView

/**
 * Общий класс для VH стикер-паков
 */
abstract class BaseStickerPackVh(private val layoutRes: Int, @DimenRes private val imageSizeRes: Int, private val onItemClick: (Context, StickerStockItem) -> Unit) :
    CatalogViewHolder {

    /**
     * Set in createView; reading either before that throws UninitializedPropertyAccessException.
     */
    protected lateinit var itemView: View
        private set
    protected lateinit var context: Context
        private set

    private lateinit var packImageView: VKImageView
    private lateinit var packImageBgView: VKImageView
    private lateinit var packTitleView: TextView
    private lateinit var packSubtitleView: TextView
    /**
     * Held as nullable and touched only through safe calls, so a layout without a badge or
     * animation marker still binds.
     */
    private var badgeView: TextView? = null
    private var animPackView: ImageView? = null
    /**
     * Stays 0 until createView reads the dimension, so packImage would be asked for size 0 if
     * bindData ran earlier.
     */
    private var packImageSize = 0


    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        itemView = inflater.inflate(layoutRes, parent, false)
        context = itemView.context

        packImageView = itemView.findViewById(CatalogResIds.pack_image)
        packImageBgView = itemView.findViewById(CatalogResIds.pack_image_bg)
        packTitleView = itemView.findViewById(CatalogResIds.pack_title)
        packSubtitleView = itemView.findViewById(CatalogResIds.pack_subtitle)
        badgeView = itemView.findViewById(CatalogResIds.badge)
        animPackView = itemView.findViewById(CatalogResIds.anim_pack)
        // The pack image is requested at this pixel size, taken from the dimension resource passed
        // as imageSizeRes.
        packImageSize = itemView.context.dimenPx(imageSizeRes)

        packImageBgView.hierarchy.topLevelDrawable.setVisible(true, true)
        // A zero fade duration makes loaded images appear at once instead of fading in; the same
        // setup is repeated for packImageView below.
        packImageBgView.hierarchy.fadeDuration = 0
        // Until the background image loads, the background slot shows a solid color resolved from
        // the current theme.
        packImageBgView.hierarchy.setPlaceholderImage(
            ColorDrawable(
                (VKThemeHelper.resolveColor(CatalogResColors.placeholder_icon_background))
            )
        )
        packImageView.hierarchy.topLevelDrawable.setVisible(true, true)
        packImageView.hierarchy.fadeDuration = 0

        return itemView
    }

    override fun unbind() {

    }

    override fun bind(uiBlock: UIBlock) {
        // The cast throws ClassCastException for any block that is not a UIBlockStickerPack.
        bindData((uiBlock as UIBlockStickerPack).stickerPack())
    }

    protected open fun bindData(item: StickerStockItem) {
        // The listener is set again on every bind so that it captures the item currently shown,
        // not one from an earlier bind.
        itemView.onClick { onItemClick.invoke(context, item) }

        packImageBgView.load(item.packImageBackground())
        packImageView.load(item.packImage(packImageSize))
        packTitleView.text = item.getTitle()
        val itemBadge = item.badge()
        // The badge is shown with its text only when the pack has one; otherwise it is hidden, so
        // a reused holder does not keep an old badge.
        if (itemBadge != null) {
            badgeView?.show()
            badgeView?.text = itemBadge.getText()
        } else {
            badgeView?.hide()
        }

        if (item.isAnimated()) {
            animPackView?.show()
        } else {
            animPackView?.hide()
        }
    }

    /**
     * The base class never sets the subtitle text; subclasses fill it through this getter.
     */
    protected fun getPackSubtitleView(): TextView {
        return packSubtitleView
    }
}
