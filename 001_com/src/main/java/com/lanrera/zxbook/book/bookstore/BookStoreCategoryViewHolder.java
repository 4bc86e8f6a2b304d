/*
 * Binds a CategoryItem to an image-and-title row, reports its exposure once, and forwards clicks
 * to the adapter's listener with the CHARGE_TO_BOOK_STORE_CATEGORY_ITEM action.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.view.StrokeImageView;

public class BookStoreCategoryViewHolder extends BaseViewHolder<CategoryItem> {

    @BindView(R.id.iv_category)
    StrokeImageView ivCategory;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    public BookStoreCategoryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(CategoryItem item, int position) {
        // The exposed flag lives on the item's stat rather than the holder, so binding the same
        // item again after recycling does not report it twice; items with no stat are never
        // reported.
        if (item.stat != null && !item.stat.exposed) {
            StatsUtils.reportItemExposedAt(item.stat, position, item.name, item.id);
            item.stat.exposed = true;
        }
        ImageUtils.loadUrlWithRadius(itemView.getContext(), ivCategory, item.imgUrl, 1);
        tvTitle.setText(item.name);
        // A fresh listener is set on every bind so that a recycled holder dispatches its current
        // item and position, not stale ones.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_BOOK_STORE_CATEGORY_ITEM, item, position);
            }
        });
    }
}
