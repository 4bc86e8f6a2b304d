/*
 * Shows a SelectState as a withdrawal row: the amount in moneyView, an optional tip built from
 * extra, and two throttled click targets. An unset state shows "-" and no tip.
 */
package com.lanrera.zxbook.user.account.c;

import android.view.View;
import android.widget.TextView;

import com.lanrera.android.util.StringUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ThrottledClickListener;
import com.lanrera.zxbook.user.account.b.SelectState;

import java.util.Locale;

public class WithdrawViewHolder extends BaseViewHolder<SelectState> {
    private TextView titleView, moneyView, summaryView, tipsView, actionView;

    public WithdrawViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) findViewById(R.id.title);
        moneyView = (TextView) findViewById(R.id.money);
        summaryView = (TextView) findViewById(R.id.summary);
        tipsView = (TextView) findViewById(R.id.tips);
        actionView = (TextView) findViewById(R.id.action);
    }

    @Override
    protected void bindItem(SelectState item, int position) {

        if (!item.isEmpty()) {
            moneyView.setText(String.format(Locale.CHINA, "", item.state/100.0f));
        } else {
            moneyView.setText("-");
        }

        // extra is passed through formatHundredths and shown only when the state is set and extra
        // is positive. Otherwise the text is cleared, so a reused row drops an old tip.
        if (!item.isEmpty() && item.extra > 0) {
            tipsView.setText(getContext().getString(R.string.withdrawal_tips, StringUtil.formatHundredths(item.extra)));
        } else {
            tipsView.setText(null);
        }

        // The whole row sends COMMON_ITEM_CLICK while the action view sends ACTION_ITEM_CLICK, so
        // the handler can tell the two apart. Both listeners are rebuilt on each bind to capture
        // the current item and position.
        itemView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                dispatchClick(ItemClickListener.ItemAction.COMMON_ITEM_CLICK, item, position);
            }
        });

        actionView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                dispatchClick(ItemClickListener.ItemAction.ACTION_ITEM_CLICK, item, position);
            }
        });
    }
}
