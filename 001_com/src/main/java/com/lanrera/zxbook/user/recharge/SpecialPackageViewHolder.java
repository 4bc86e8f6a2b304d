/*
 * Binds a special recharge package: its title, a price line giving the amount paid and the gift in
 * yuan with both numbers enlarged and bold, and a coin line where the gifted coins follow the base
 * amount in red. A tap hands the package and its position to the item-click dispatch with the
 * special-package action.
 */
package com.lanrera.zxbook.user.recharge;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener.ItemAction;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.Locale;

public class SpecialPackageViewHolder extends BaseViewHolder<RechargePlan> {

  @BindView(R.id.tv_tip)
  TextView tvTip;
  @BindView(R.id.tv_price)
  TextView tvPrice;
  @BindView(R.id.tv_amount)
  TextView tvAmount;

  public SpecialPackageViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }

  @Override
  protected void bindItem(final RechargePlan item, final int position) {
    tvTip.setText(item.title);
    // 充值面额
    String price = String.valueOf(item.money / 100);
    String present = String.valueOf(item.creditsGift / 100);
    // Integer division drops any remainder. For example, money 10000 and creditsGift 2000 give "100 元 赠 20
    // 元", and 1999 would show as 19.
    String priceText = String.format("%s 元 赠 %s 元", price, present);
    SpannableString priceSpan = new SpannableString(priceText);
    StyleSpan priceStyleSpan = new StyleSpan(Typeface.BOLD);
    RelativeSizeSpan priceSizeSpan = new RelativeSizeSpan(1.57f);
    // priceText starts with price, so this index is 0 and the span covers just its digits, scaled
    // to 1.57 times the text size.
    int priceStartIndex = priceText.indexOf(price);
    int priceEndIndex = priceStartIndex + price.length();
    priceSpan.setSpan(priceSizeSpan, priceStartIndex, priceEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    priceSpan.setSpan(priceStyleSpan, priceStartIndex, priceEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

    StyleSpan presentStyleSpan = new StyleSpan(Typeface.BOLD);
    RelativeSizeSpan presentSizeSpan = new RelativeSizeSpan(1.57f);
    // The search starts after the price so equal numbers style the right part; with money 10000
    // and creditsGift 10000 the text is "100 元 赠 100 元", and the gift's 100 is found at index 8,
    // not 0.
    int presentStartIndex = priceText.indexOf(present, priceEndIndex);
    int presentEndIndex = presentStartIndex + present.length();
    priceSpan.setSpan(presentSizeSpan, presentStartIndex, presentEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    priceSpan.setSpan(presentStyleSpan, presentStartIndex, presentEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    tvPrice.setText(priceSpan);
    // 书币数量，赠送部分标红
    String coin = String.format(Locale.CHINA, "%d", item.credits);
    SpannableStringBuilder coinSpan = new SpannableStringBuilder();
    coinSpan.append(coin);
    if (item.creditsGift > 0) {
      String coinOffer = String.format(Locale.CHINA, " + %d书币", item.creditsGift);
      coinSpan.append(coinOffer);
    }
    // The red range runs from the end of the base amount to the end; for credits 600 and
    // creditsGift 60 the text is "600 + 60书币" and red starts at index 3, while with no gift the
    // range is empty and nothing turns red.
    coinSpan.setSpan(new ForegroundColorSpan(ResourceUtil.getColor3(R.color.text_color_red)),
        coin.length(), coinSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    tvAmount.setText(coinSpan);

    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dispatchClick(ItemAction.CHARGE_TO_PACKAGE_RECHARGE_SPECIAL, item, position);
      }
    });
  }
}
