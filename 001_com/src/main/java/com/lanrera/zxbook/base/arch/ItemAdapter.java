/*
 * RecyclerView adapter over a list of ArchItem objects whose view type follows each item's class:
 * getItemViewType asks the ViewHolderFactory singleton for the type of that class, and
 * onCreateViewHolder asks the same factory for a BaseViewHolder of that type. Binding hands the
 * item at the position to its holder, and recycling forwards to the holder's onRecycled. The list
 * mutators only change the list and never notify the RecyclerView, so callers must issue the
 * notify calls themselves.
 */
package com.lanrera.zxbook.base.arch;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {

    private ItemClickListener listener;
    /**
     * Live backing list; getItems returns it directly, so changes made through it also need a
     * notify call.
     */
    private List<ArchItem> items = new ArrayList<>();
    private List<Integer> itemTypes = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        recycleViewHolder((BaseViewHolder) holder);
    }


    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public boolean addItem(ArchItem item) {
        return items.add(item);
    }

    public boolean removeItem(ArchItem item) {
        return items.remove(item);
    }

    public int getItemPosition(ArchItem item) {
        // Uses equals and returns -1 when the item is absent.
        return items.indexOf(item);
    }

    public boolean addItems(@NonNull Collection<? extends ArchItem> items) {
        return this.items.addAll(items);
    }

    public boolean setItems(@NonNull Collection<? extends ArchItem> items) {
        this.items.clear();
        return this.items.addAll(items);
    }

    public List<ArchItem> getItems() {
        return items;
    }

    public void clearItems() {
        items.clear();
    }

    public boolean add(ArchItem item) {
        return addItem(item);
    }

    public boolean addAll(@NonNull Collection<? extends ArchItem> items) {
        return addItems(items);
    }

    public void clear() {
        clearItems();
    }

    public ArchItem getItem(int position) {
        return items.get(position);
    }

    public void insertItem(int position, ArchItem item) {
        // Position must lie between 0 and the current size inclusive, or List.add throws.
        items.add(position, item);
    }

    @NonNull
    public BaseViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = ViewHolderFactory.getInstance().createViewHolder(parent, viewType);
        // A holder keeps the listener present when it is created; a listener set later reaches
        // only holders created afterwards.
        viewHolder.setItemAdapter(this);
        viewHolder.setClickListener(listener);
        return viewHolder;
    }

    public void bindItem(@NonNull BaseViewHolder holder, int position) {
        holder.bindItem(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the runtime class, so items of the same class always share a
        // view type and holder kind.
        Class<? extends ArchItem> aClass = items.get(position).getClass();
        return ViewHolderFactory.getInstance().getItemType(aClass);
    }

    public void recycleViewHolder(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onRecycled();
    }
}
