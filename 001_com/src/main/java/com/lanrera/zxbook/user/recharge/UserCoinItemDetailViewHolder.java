/*
 * Binds one coin history row: the amount in coins, its source and a tip, with the tip colored red
 * or a muted black by the item's style; the row sets no click handling.
 */
package com.lanrera.zxbook.user.recharge;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.Locale;

public class UserCoinItemDetailViewHolder extends BaseViewHolder<CoinDetail> {
  @BindView(R.id.tv_coin_amount)
  TextView tvCoinAmount;
  @BindView(R.id.tv_coin_source)
  TextView tvCoinSource;
  @BindView(R.id.tv_tip)
  TextView tvTip;

  public UserCoinItemDetailViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }

  @Override
  protected void bindItem(final CoinDetail item, int position) {
    tvCoinAmount.setText(String.format(Locale.CHINA, "%d书币", item.amount));

    // Null source and tip fall back to empty text so a reused row does not keep old strings.
    if (item.source != null) {
      tvCoinSource.setText(item.source);
    } else {
      tvCoinSource.setText("");
    }
    if (item.tip != null) {
      tvTip.setText(item.tip);
    } else {
      tvTip.setText("");
    }
    // Only a style exactly equal to "red" picks red; null or any other value gets the black tone.
    if (TextUtils.equals("red", item.style)) {
      tvTip.setTextColor(ResourceUtil.getColor3(R.color.text_color_red));
    } else {
      tvTip.setTextColor(ResourceUtil.getColor3(R.color.text_color_black_40));
    }

  }
}
