/*
 * Binds the balance header of the coin list: the total coins, an expiry warning shown only when
 * some coins expire soon, and a recharge button that dispatches the recharge-view action, which
 * UserCoinsActivity answers by opening the recharge plans.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener.ItemAction;

import java.util.Locale;

public class UserCoinHeaderViewHolder extends BaseViewHolder<CoinHeader> {
    @BindView(R.id.tv_coins)
    TextView tvCoins;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.btn_recharge)
    TextView btnRecharge;

    public UserCoinHeaderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(final CoinHeader item, final int position) {
        tvCoins.setText(String.format(Locale.CHINA, "%d书币", item.coins));

        // The tip is hidden for zero or negative counts, so a rebound header drops an old warning.
        if (item.expiringCoins > 0) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(String.format(Locale.CHINA, "%d书币即将过期", item.expiringCoins));
        } else {
            tvTip.setVisibility(View.GONE);
        }

        btnRecharge.setOnClickListener(view -> {
            dispatchClick(ItemAction.TO_RECHARGE_VIEW, item, position);
        });
    }
}
