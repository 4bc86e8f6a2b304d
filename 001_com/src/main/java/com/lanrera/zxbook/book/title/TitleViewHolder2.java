package com.lanrera.zxbook.book.title;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;

public class TitleViewHolder2 extends BaseViewHolder<TitleItem> {
    public TitleViewHolder2(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindItem(final TitleItem item, final int position) {
        // A null or empty title leaves the TextView untouched, so a recycled holder keeps the text
        // it showed before.
        if (!TextUtils.isEmpty(item.title)) {
            TextView tvTitle = itemView.findViewById(R.id.tv_title);
            tvTitle.setText(item.title);
        }
    }
}
