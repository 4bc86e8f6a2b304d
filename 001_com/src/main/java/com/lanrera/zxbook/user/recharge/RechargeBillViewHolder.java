/*
 * Fills one recharge bill row: the title as given, the amount in red behind a plus sign, and the
 * millisecond timestamp formatted as year, month, day, hour and minute.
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

/**
 * 充值账单列表item view holder
 */
public class RechargeBillViewHolder extends BaseViewHolder<RechargeBillItem> {

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.tv_amount)
    TextView mTvAmount;


    public RechargeBillViewHolder(View itemView) {
        super(itemView);
        // Binds the annotated fields to views inside itemView before bindData uses them.
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindData(RechargeBillItem data, int position) {
        mTvTitle.setText(data.title);
        // Every bill row is shown as a credit, so an amount of 50 displays as "+50".
        mTvAmount.setText("+" + data.amount);
        mTvAmount.setTextColor(ResourceUtil.getColor(R.color.text_color_red));
        String time = DateUtil.formatMillis(data.time, "yyyy年MM月dd日 HH:mm");
        mTvTime.setText(time);
    }
}
