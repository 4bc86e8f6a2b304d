/*
 * Connects the dialog's layout to its fields and click handler. The constructor looks up each
 * required view by id, casts it into the matching field, and hooks four views to onViewClicked
 * through debouncing listeners. It keeps references to those four views so unbind can detach their
 * listeners. unbind then nulls every field and may run only once.
 */
package com.lanrera.zxbook.reader.purchase;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BuyBookDialogActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind sees null and throws.
   */
  private BuyBookDialogActivity target;

  /**
   * Kept only so unbind can remove the listeners set in the constructor.
   */
  private View chargeView;
  private View buyView;
  private View closeView;
  private View topView;

  @UiThread
  public BuyBookDialogActivity_ViewBinding(BuyBookDialogActivity target, View source) {
    this.target = target;

    // A view missing from the layout, or of the wrong type, fails here with the quoted
    // description, so the ids in the layout and the activity must agree.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvPriceTop = Utils.findRequiredViewAsType(source, R.id.tv_price_top, "field 'mTvPriceTop'", TextView.class);
    target.mTvPriceBottom = Utils.findRequiredViewAsType(source, R.id.tv_price_bottom, "field 'mTvPriceBottom'", TextView.class);
    target.mTvCoinsDiscount = Utils.findRequiredViewAsType(source, R.id.tv_coins_discount, "field 'mTvCoinsDiscount'", TextView.class);
    target.mTvCoinsPay = Utils.findRequiredViewAsType(source, R.id.tv_coins_pay, "field 'mTvCoinsPay'", TextView.class);
    target.mImgPayIcon = Utils.findRequiredViewAsType(source, R.id.img_pay_icon, "field 'mImgPayIcon'", ImageView.class);
    View view;
    // btn_charge is both a field and a click source. It is found untyped first, cast for the
    // field, then given a listener; the same view variable is reused for each clickable view.
    view = Utils.findRequiredView(source, R.id.btn_charge, "field 'mBtnCharge' and method 'onViewClicked'");
    target.mBtnCharge = Utils.castView(view, R.id.btn_charge, "field 'mBtnCharge'", Button.class);
    chargeView = view;
    // Filters out rapid repeat clicks before passing the click on to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvChargeTag = Utils.findRequiredViewAsType(source, R.id.tv_charge_tag, "field 'mTvChargeTag'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_buy, "field 'mBtnBuy' and method 'onViewClicked'");
    target.mBtnBuy = Utils.castView(view, R.id.btn_buy, "field 'mBtnBuy'", Button.class);
    buyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvBuyTag = Utils.findRequiredViewAsType(source, R.id.tv_buy_tag, "field 'mTvBuyTag'", TextView.class);
    target.mFlPayType = Utils.findRequiredViewAsType(source, R.id.fl_pay_type, "field 'mFlPayType'", FrameLayout.class);
    target.mLlContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'mLlContainer'", LinearLayout.class);
    // iv_close and top_view get no field, only a click binding.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.top_view, "method 'onViewClicked'");
    topView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BuyBookDialogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvPriceTop = null;
    target.mTvPriceBottom = null;
    target.mTvCoinsDiscount = null;
    target.mTvCoinsPay = null;
    target.mImgPayIcon = null;
    target.mBtnCharge = null;
    target.mTvChargeTag = null;
    target.mBtnBuy = null;
    target.mTvBuyTag = null;
    target.mFlPayType = null;
    target.mLlContainer = null;

    // Listeners are cleared before the references are dropped, so these views no longer call into
    // the released activity.
    chargeView.setOnClickListener(null);
    chargeView = null;
    buyView.setOnClickListener(null);
    buyView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    topView.setOnClickListener(null);
    topView = null;
  }
}
