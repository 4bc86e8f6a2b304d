/*
 * Renders one side bar entry as a name whose color and selected state follow item.selected.
 * Tapping the name dispatches CHARGE_TO_BOOK_STORE_SIDE_ITEM with the item and position.
 */
package com.lanrera.zxbook.book.bookstore;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.utils.ResourceUtil;

public class BookStoreSideBarViewHolder extends BaseViewHolder<SideBarItem> {
    @BindView(R.id.tv_name)
    TextView tvName;

    public BookStoreSideBarViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(final SideBarItem item, final int position) {
        tvName.setText(item.name);
        // Selected entries use the theme color; the others use text_color_black_60.
        tvName.setTextColor(ResourceUtil.getColor3(item.selected ? R.color.main_theme_color : R.color.text_color_black_60));
        tvName.setSelected(item.selected);
        // Only the name view is clickable, and its listener is replaced on each bind so a recycled
        // row reports its current item.
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_BOOK_STORE_SIDE_ITEM, item, position);
            }
        });
    }
}
