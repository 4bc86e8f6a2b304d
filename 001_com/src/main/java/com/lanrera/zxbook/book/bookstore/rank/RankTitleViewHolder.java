/*
 * Binds a RankTitleItem into a tab row: the selected tab shows its marker and color_red_100 text,
 * other tabs hide the marker and use color_black_40. Taps are reported as CHANGE_RANK_PAGE.
 */
package com.lanrera.zxbook.book.bookstore.rank;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.utils.ResourceUtil;

public class RankTitleViewHolder extends BaseViewHolder<RankTitleItem> {
    @BindView(R.id.rank_title)
    TextView rankTitle;
    @BindView(R.id.rank_selected)
    View rankSelected;

    public RankTitleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(RankTitleItem item, int position) {
        // A null title is replaced on the item itself, so it stays empty for later binds as well.
        if (item.title == null) {
            item.title = "";
        }
        rankTitle.setText(item.title);
        rankSelected.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        rankTitle.setTextColor(ResourceUtil.getColor3(item.selected ? R.color.color_red_100 : R.color.color_black_40));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the item and the position captured at bind time.
                dispatchClick(ItemClickListener.ItemAction.CHANGE_RANK_PAGE, item, position);
            }
        });
    }
}
