/*
 * Binds one feedback option row: the checkbox shows and writes back the item's selected flag, and
 * tapping anywhere on the row toggles it. Every change is reported through dispatchClick with the
 * item and position.
 */
package com.lanrera.zxbook.user.feedback;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class ChapterFeedbackViewHolder extends BaseViewHolder<FeedbackOptionItem> {
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.text)
    TextView text;

    public ChapterFeedbackViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);
    }

    @Override
    protected void bindItem(final FeedbackOptionItem item, final int position) {
        // The old listener is detached first, so setting a recycled checkbox's state neither
        // writes into the new item nor dispatches a click.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(item.selected);
        text.setText(item.text);
        // Toggles the checkbox, which fires the listener below to update the item and dispatch.
        itemView.setOnClickListener(v -> checkbox.setChecked(!item.selected));
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.selected = isChecked;
            dispatchClick(ItemClickListener.ItemAction.ACTION_ITEM_CLICK,item,position);
        });
    }
}
