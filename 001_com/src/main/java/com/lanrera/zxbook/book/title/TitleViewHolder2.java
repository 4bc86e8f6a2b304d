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
        // A null or empty title clears the TextView, so a recycled holder does not keep the text
        // it showed before.
        TextView tvTitle = itemView.findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(item.title)) {
            tvTitle.setText(item.title);
        } else {
            tvTitle.setText("");
        }
    }
}
