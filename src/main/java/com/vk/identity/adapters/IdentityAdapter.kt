/*
 * Shows one IdentityContext's cards for a single key, built once by
 * IdentityHelper.createTypeItems, plus a button row whose text comes from
 * IdentityHelper.getAddText. A card row shows its check mark only when its id equals selectedId. A
 * tap on a card calls onItemClick with the key, that card's id and the context. A tap on the
 * button calls it with the key and a null id. The adapter never changes its item list.
 */
package com.vk.identity.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.vk.auth.ui.base.R
import com.vk.core.util.DrawableUtils
import com.vk.extensions.setOnClick
import com.vk.identity.IdentityContext
import com.vk.identity.IdentityHelper
import com.vk.identity.items.IdentityAdapterItemCard

/**
 * Адаптер идентичностей.
 */
class IdentityAdapter(
    private val context: IdentityContext,
    private val key: String,
    private val selectedId: Int,
    private val onItemClick: (String, Int?, IdentityContext) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Computed once at construction; item count, view types and both click handlers all index into
     * this same list.
     */
    private val items = IdentityHelper.createTypeItems(context, key)

    private fun isSelected(id: Int): Boolean = selectedId == id

    override fun getItemCount(): Int = items.size

    /**
     * Each item's viewType is also the layout resource that onCreateViewHolder inflates, so only
     * its two handled values are accepted.
     */
    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast assumes only card items carry the view type that creates a Holder; any other
        // item with that type throws ClassCastException.
        when (holder) {
            is Holder -> holder.bind(items[position] as IdentityAdapterItemCard)
            is ButtonHolder -> holder.bindButtonText()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Any view type other than the two handled here throws IllegalStateException.
            2131559193 -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                ButtonHolder(view)
            }
            2131559008 -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                Holder(view)
            }
            else -> throw IllegalStateException("unsupported this viewType")
        }
    }

    inner class ButtonHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            view.setOnClick {
                // A null id lets the caller tell the button row apart from a card.
                onItemClick.invoke(key, null, context)
            }
        }

        fun bindButtonText() {
            val textView = itemView as TextView
            textView.text = IdentityHelper.getAddText(textView.context, key)
        }
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {

        private val titleView: TextView = view.findViewById(R.id.title)
        private val subtitleView: TextView = view.findViewById(R.id.subtitle)
        private val checkView: ImageView = view.findViewById(R.id.check)

        init {
            // The tint is applied once per holder because the icon is the same on every row; bind
            // only toggles its visibility.
            checkView.setImageDrawable(DrawableUtils.getTintedDrawable(itemView.context, 2131231790, 2131099895))
            view.setOnClick {
                // Reading adapterPosition at click time, not at bind time, means a recycled holder
                // reports the row it currently shows.
                val item = items[adapterPosition] as IdentityAdapterItemCard
                onItemClick(key, item.card.id, context)
            }
        }

        fun bind(item: IdentityAdapterItemCard) {
            titleView.text = item.card.title
            subtitleView.text = item.card.description

            // With selectedId 5, a card with id 5 shows the check and every other card hides it.
            // GONE also frees the check's space.
            if (isSelected(item.card.id)) {
                checkView.visibility = View.VISIBLE
            } else {
                checkView.visibility = View.GONE
            }
        }
    }
}
