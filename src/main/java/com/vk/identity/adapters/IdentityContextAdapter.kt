/*
 * Shows an app header, identity card rows and add rows for one IdentityContext, built once by
 * IdentityHelper.createContextItems. The header view is built in code. The other rows are inflated
 * from a layout resource equal to their view type. A tap on a card row or an add row calls
 * onItemClick with the context and a type string, so the caller gets the same data from both kinds
 * of row. The header has no click handler.
 */
package com.vk.identity.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.vk.auth.ui.base.R
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.DrawableUtils
import com.vk.dto.identity.IdentityCard
import com.vk.extensions.setOnClick
import com.vk.identity.IdentityContext
import com.vk.identity.IdentityHelper
import com.vk.identity.items.IdentityAdapterApp
import com.vk.identity.items.IdentityAdapterBaseItem
import com.vk.identity.items.IdentityAdapterItemAddCard
import com.vk.identity.items.IdentityAdapterItemSelectCard
import com.vk.identity.views.IdentityHeaderView

/**
 * Адаптер для отображения идентичностей из [IdentityContext].
 */
class IdentityContextAdapter(
    private val context: IdentityContext,
    private val onItemClick: (IdentityContext, String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Fixed at construction; getItemCount, getItemViewType and the click handlers all read this
     * list by position.
     */
    private val items: List<IdentityAdapterBaseItem> = IdentityHelper.createContextItems(context)

    override fun getItemCount(): Int = items.size

    /**
     * For card and add rows this value is also the layout resource to inflate. The value 3 marks
     * the header built in code.
     */
    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each branch casts the item to the class its holder expects, so an item whose view type
        // and class do not match throws ClassCastException.
        val item = items[position]

        when (holder) {
            is HeaderHolder -> {
                holder.bind(item as IdentityAdapterApp)
            }

            is IdentityHolder -> {
                holder.bind((item as IdentityAdapterItemSelectCard).card)
            }

            is AddIdentityHolder -> {
                holder.bindAddIdentity((item as IdentityAdapterItemAddCard).type)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The view type is passed straight to inflate as the layout resource, as in the next
            // branch.
            2131559006 -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                IdentityHolder(view)
            }

            2131558449 -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                AddIdentityHolder(view)
            }

            // заголовок создаётся кодом, без разметки
            3 -> {
                val view = IdentityHeaderView(parent.context)
                // A view built in code gets no layout params from inflate, so they are set here:
                // full list width, height wrapped to content.
                view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                HeaderHolder(view)
            }

            else -> throw IllegalStateException("unsupported this viewType")
        }
    }

    /**
     * Binds only the app and a message and sets no click listener, so header taps do nothing.
     */
    private inner class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: IdentityAdapterApp) {
            val view = itemView as IdentityHeaderView
            view.setApp(item.app)

            // The header shows one string resource when the context is empty and a different one
            // otherwise.
            if (context.isEmpty()) {
                view.setMessage(2131887496)
            } else {
                view.setMessage(2131890411)
            }
        }
    }

    private inner class IdentityHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val titleView: TextView = view.findViewById(R.id.title)
        private val selectedView: TextView = view.findViewById(R.id.selected_item)

        init {
            // The end icon is recolored once when the holder is created, since it is the same for
            // every card row.
            DrawableUtils.setDrawableEnd(selectedView, VKThemeHelper.getRecoloredDrawable(2131231422, 2130969171))
            view.setOnClick {
                // The position is read at click time, so a recycled holder reports the card it
                // currently shows. The cast expects only select-card items at this view type.
                val item = items[adapterPosition] as IdentityAdapterItemSelectCard
                // Passes the card's type, not its id, so the caller knows which identity type was
                // tapped but not which card.
                onItemClick(context, item.card.type)
            }
        }

        fun bind(card: IdentityCard) {
            titleView.text = IdentityHelper.getTypeTitle(titleView.context, card.type)
            // The row text is built from the card's title and description by
            // IdentityHelper.getCardText.
            selectedView.text = IdentityHelper.getCardText(selectedView.context, card.title, card.description)
        }
    }

    private inner class AddIdentityHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val titleView: TextView = view.findViewById(R.id.title)
        private val addView: TextView = view.findViewById(R.id.add)

        init {
            // The start icon is recolored once per holder, as in IdentityHolder.
            DrawableUtils.setDrawableStart(addView, VKThemeHelper.getRecoloredDrawable(2131231529, 2130968610))

            view.setOnClick {
                val item = items[adapterPosition] as IdentityAdapterItemAddCard
                // Uses the same callback and argument shape as card rows. A tap here passes the
                // type that has no card yet.
                onItemClick(context, item.type)
            }
        }

        /**
         * The title and the add label both come from the type alone, so two add rows with the same
         * type look the same.
         */
        fun bindAddIdentity(type: String) {
            titleView.text = IdentityHelper.getTypeTitle(titleView.context, type)
            addView.text = IdentityHelper.getAddText(addView.context, type)
        }
    }
}
