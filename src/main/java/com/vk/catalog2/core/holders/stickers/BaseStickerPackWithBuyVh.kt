/*
 * Adds a buy button and an "added" marker to the base sticker pack holder. createView calls the
 * base first, then looks up the two extra views. bindData runs the base binding, sets the subtitle
 * and picks one state: added, free, priced or no price. For example, a pack that is not added and
 * not free and has a blank price text shows neither the button nor the marker.
 */
package com.vk.catalog2.core.holders.stickers

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.catalog2.core.CatalogResIds
import com.vk.catalog2.core.CatalogResStrings
import com.vk.dto.stickers.StickerStockItem
import com.vk.extensions.hide
import com.vk.extensions.onClick
import com.vk.extensions.show

/**
 * VH стикер-пака с кнопкой покупки
 */
abstract class BaseStickerPackWithBuyVh(
    layoutRes: Int,
    imageSizeRes: Int,
    onItemClick: (Context, StickerStockItem) -> Unit,
    private val onBuyClick: (StickerStockItem) -> Unit
) : BaseStickerPackVh(layoutRes, imageSizeRes, onItemClick) {

    /**
     * Both are set in createView and are not available before it has run.
     */
    protected lateinit var packBuyView: TextView
        private set
    protected lateinit var packAddedView: View
        private set

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        // super must run first because it is what assigns itemView, which the lookups below read.
        val view = super.createView(inflater, parent, savedInstanceState)

        packBuyView = itemView.findViewById(CatalogResIds.pack_buy)
        packAddedView = itemView.findViewById(CatalogResIds.pack_added)

        return view
    }

    override fun bindData(item: StickerStockItem) {
        super.bindData(item)
        getPackSubtitleView().text = item.subtitle()
        if (item.isAdded()) {
            // пак уже добавлен: кнопку покупки скрываем, показываем "добавлено"
            packBuyView.hide()
            packAddedView.show()
        } else if (item.isFree()) {
            // получить бесплатный стикерпак
            packBuyView.show()
            packAddedView.hide()
            packBuyView.text = context.getString(CatalogResStrings.price_free)
        } else {
            packAddedView.hide()
            if (item.priceText().isNullOrBlank()) {
                // цены нет — кнопку покупки не показываем
                packBuyView.hide()
            } else {
                packBuyView.show()
                packBuyView.text = item.priceText()
            }
        }
        // The listener is attached in every state, even when the button is hidden.
        packBuyView.onClick { onBuyClick.invoke(item) }
        // For an added pack the button is disabled as well as hidden, so the listener above cannot
        // fire for it.
        packBuyView.isEnabled = !item.isAdded()
    }
}
