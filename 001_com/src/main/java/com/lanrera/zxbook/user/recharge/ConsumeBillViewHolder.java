/*
 * Finds the three text views once in the constructor. bindItem then only sets their text for each
 * item, so a recycled row shows the new item in full.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;
import android.widget.TextView;

import com.lanrera.android.util.DateUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;

/**
 * 消费账单列表item view holder
 */
public class ConsumeBillViewHolder extends BaseViewHolder<ConsumeBillItem> {
    private final TextView mTvTitle;
    private final TextView mTvTime;
    private final TextView mTvAmount;

    public ConsumeBillViewHolder(View itemView) {
        super(itemView);
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mTvTime = itemView.findViewById(R.id.tv_time);
        mTvAmount = itemView.findViewById(R.id.tv_amount);
    }

    @Override
    protected void bindItem(ConsumeBillItem item, int position) {
        mTvTitle.setText(item.title);
        // Adds a minus sign in front, so an amount of 30 shows as -30.
        mTvAmount.setText("-" + item.amount);
        // Formats item.time with the pattern year年month月day日 hour:minute.
        mTvTime.setText(DateUtil.formatMillis(item.time, "yyyy年MM月dd日 HH:mm"));
    }
}
