/*
 * Binds a FolderItem into a grid cell that shows its name, a selection marker in edit mode, and
 * its books through FolderBookView. A tap flips the selection when editMode and pinned both hold,
 * and always reports CHARGE_TO_BOOK_SHELF_GROUP_ITEM to the listener. A long press is reported
 * only outside edit mode.
 */
package com.lanrera.zxbook.book.shelf;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class FolderListViewHolder extends BaseViewHolder<FolderItem> {
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_selected)
    TextView tvSelected;
    @BindView(R.id.group_book_view)
    FolderBookView mFolderBookView;
    public FolderListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(final FolderItem item, final int position) {
        Logger2.debug("FolderListViewHolder", "onBind position : " + position + " foldItem : " + item);
        tvName.setText(item.getName());
        // The marker is hidden outside edit mode, so a stale selected state is never shown.
        if (item.editMode) {
            tvSelected.setVisibility(View.VISIBLE);
            tvSelected.setSelected(item.selected);
        } else {
            tvSelected.setVisibility(View.GONE);
        }
        mFolderBookView.bindGroup(item);

        itemView.setOnClickListener(v -> {
            // The item's flag is flipped before dispatch, so a listener that counts selected items
            // sees the new state.
            if (item.editMode && item.pinned) {
                boolean selected = item.selected;
                item.selected = !selected;
                tvSelected.setSelected(item.selected);
            }
            dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_BOOK_SHELF_GROUP_ITEM, item, position);
        });

        // Both listeners are reset on every bind because holders are reused; otherwise a
        // long-click set by an earlier non-edit bind would still fire in edit mode.
        if (!item.editMode) {
            itemView.setOnLongClickListener(v -> {
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_BOOK_SHELF_GROUP_ITEM_LONG_CLICK, item, position);
                return true;
            });
        } else {
            itemView.setOnLongClickListener(null);
        }
        // The tag holds the adapter position from this bind.
        itemView.setTag(position);
    }
}
