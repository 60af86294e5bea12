package com.vk.catalog2.core.holders.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.catalog2.core.blocks.UIBlock

/**
 * A catalog cell: creates its view once, then binds blocks to it.
 */
interface CatalogViewHolder {
    /**
     * parent may be null, so the view can be created without one.
     */
    fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View

    fun bind(uiBlock: UIBlock)

    fun unbind()
}
