/*
 * Generic RecyclerView holder base whose binding enters at bindItem and falls through bind,
 * bindData and onBind until a subclass override stops the chain. Clicks go out through
 * dispatchClick to an optional ItemClickListener, and the helpers read from itemView.
 */
package com.lanrera.zxbook.base.arch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.android.log.Logger2;

public abstract class BaseViewHolder<ITEM extends ArchItem> extends RecyclerView.ViewHolder {
    private ItemAdapter itemAdapter;
    private ItemClickListener clickListener;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    void setItemAdapter(ItemAdapter itemAdapter) {
        this.itemAdapter = itemAdapter;
    }

    public void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public ItemClickListener getClickListener() {
        return clickListener;
    }

    /**
     * 数据绑定. Holders override one of bindItem, bind, bindData or onBind; each hands on to the next.
     */
    protected void bindItem(ITEM item, int position) {
        bind(item, position);
    }

    protected void bind(ITEM item, int position) {
        bindData(item, position);
    }

    protected void bindData(ITEM item, int position) {
        onBind(item, position);
    }

    protected void onBind(ITEM item, int position) {
    }

    /**
     * viewholder onRecycled回调
     */
    public void onRecycled() {

    }

    /**
     * Final, so every holder routes actions the same way; with no listener set, the action is
     * dropped and only a warning is logged.
     */
    public final void dispatchClick(ItemClickListener.ItemAction action, ITEM item, int position) {
        if (clickListener != null) {
            clickListener.onItemAction(action, item, position);
        } else {
            Logger2.logWarn("mArchClickListener == null");
        }
    }

    /**
     * The generic return avoids a cast at the call site, but it is unchecked, so a wrong T fails
     * with ClassCastException at the assignment.
     */
    public <T extends View> T findViewById(int id) {
        return itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
