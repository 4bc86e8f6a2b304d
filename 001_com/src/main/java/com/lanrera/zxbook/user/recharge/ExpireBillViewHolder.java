/*
 * Binds one ExpireBillItem into a list row. The title is shown as is, the amount is shown as a
 * negative value in a fixed color, and the time is formatted from milliseconds; the views are
 * bound with ButterKnife in the constructor.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.util.DateUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.utils.ResourceUtil;

public class ExpireBillViewHolder extends BaseViewHolder<ExpireBillItem> {
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_amount)
    TextView mTvAmount;

    public ExpireBillViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bind(ExpireBillItem item, int position) {
        mTvTitle.setText(item.title);
        // The minus sign is string concatenation, so an amount of 30 shows as "-30". The color is
        // set on every bind, so a recycled row never keeps an older color.
        mTvAmount.setText("-" + item.amount);
        mTvAmount.setTextColor(ResourceUtil.getColor(R.color.color_black_20));
        // The millisecond value is formatted as year, month, day, hours and minutes, such as
        // 2024年03月05日 14:07.
        String time = DateUtil.formatMillis(item.time, "yyyy年MM月dd日 HH:mm");
        mTvTime.setText(time);
    }
}
