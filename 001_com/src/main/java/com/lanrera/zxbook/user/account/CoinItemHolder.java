/*
 * Binds a CoinItem into a row that shows the coin count and note, and forwards row clicks to the
 * adapter's listener as a common item click.
 */
package com.lanrera.zxbook.user.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class CoinItemHolder extends BaseViewHolder<CoinItem> {

    TextView coinsView;//金币数量
    TextView discountView;//满赠优惠文案
    TextView expireView;//过期时间

    public CoinItemHolder(View itemView) {
        super(itemView);

        coinsView = (TextView) findViewById(R.id.tv_coins);
        discountView = (TextView) findViewById(R.id.tv_recharge_discount);
        expireView = (TextView) findViewById(R.id.tv_expire_coins);
    }

    @Override
    protected void bind(final CoinItem item, final int position) {
        // The listener captures this item and position, so each rebind replaces the previous
        // listener with one for the new data.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getClickListener().onItemAction(ItemClickListener.ItemAction.COMMON_ITEM_CLICK, item, position);
            }
        });

        // The long count is printed as plain digits, for example 1500 is shown as "1500".
        coinsView.setText(String.valueOf(item.coins));

        // The discount view always gets the note, even null or empty; the expire view shows the
        // same note only when it is non-empty and is hidden otherwise.
        discountView.setText(item.note);
        if (TextUtils.isEmpty(item.note)) {
            expireView.setVisibility(View.GONE);
        } else {
            expireView.setVisibility(View.VISIBLE);
            expireView.setText(item.note);
        }
    }
}
