/*
 * Holds its items in one private list and tells RecyclerView about each change it makes: a full
 * reset for setItems, and a single removal or a single change otherwise. getList hands out that
 * live list, so changes made through it send no notification.
 */
package com.vk.lists;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items that it keeps and changes itself.
 */
public abstract class SimpleAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final ArrayList<T> items = new ArrayList<>();

    public List<T> getList() {
        return items;
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    public void setItems(List<T> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void removeItemAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Finds the item by equals and replaces only its first match; an item that is not in the list
     * is ignored and nothing is notified.
     */
    public void replaceItem(T oldItem, T newItem) {
        int index = items.indexOf(oldItem);
        if (index >= 0) {
            items.set(index, newItem);
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
