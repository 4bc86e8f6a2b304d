/*
 * Binds the trailing add-folder tile, whose only behaviour is forwarding a tap to the adapter's
 * click listener as the group-add action with the bound item and position.
 */
package com.lanrera.zxbook.book.shelf;

import android.view.View;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

/**
 * 分组添加item
 */
public class AddFolderViewHolder extends BaseViewHolder<AddFolderItem> {

    public AddFolderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bind(AddFolderItem item, int position) {
        itemView.setOnClickListener(v -> {
            dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_BOOK_SHELF_GROUP_ITEM_ADD, item, position);
        });
    }
}
