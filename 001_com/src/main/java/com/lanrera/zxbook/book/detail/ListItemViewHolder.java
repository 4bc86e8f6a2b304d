/*
 * Binds one recommended-book entry to its cover and name views and passes taps to the list's click
 * listener with the item and position.
 */
package com.lanrera.zxbook.book.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.utils.TextUtil;

public class ListItemViewHolder extends BaseViewHolder<RecommendBookItem> {
    @BindView(R.id.cover)
    BookView cover;
    @BindView(R.id.tv_name)
    TextView tvName;

    public ListItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(final RecommendBookItem item, final int position) {
        // Exposure is reported once per item object, because the exposed flag lives on the item's
        // statInfo; rebinding the same item at any position does not report again, and items
        // without statInfo are never reported.
        if (item.statInfo != null && !item.statInfo.exposed) {
            StatsUtils.reportItemExposedAt(item.statInfo, position, item.name, item.bookId);
            item.statInfo.exposed = true;
        }

        cover.setImageUrl(item.coverUrl);
        tvName.setText(TextUtil.toHalfWidth(item.name));
        // The listener is replaced on every bind, so it always carries the current item and
        // position.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_BOOK_DETAIL_LIST_ITEM, item, position);
            }
        });
    }
}
