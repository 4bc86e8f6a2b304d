/*
 * Looks up the five views of a recharge amount row by id and stores them in the holder's fields;
 * unbind nulls them again.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class RechargePlanViewHolder_ViewBinding implements Unbinder {
  private RechargePlanViewHolder target;

  @UiThread
  public RechargePlanViewHolder_ViewBinding(RechargePlanViewHolder target, View source) {
    this.target = target;

    // The container is fetched as a plain View and the rest are checked as TextView; each lookup
    // throws if its id is missing from the row layout.
    target.mRechargeItemContainer = Utils.findRequiredView(source, R.id.recharge_item_container, "field 'mRechargeItemContainer'");
    target.mRechargeAmount = Utils.findRequiredViewAsType(source, R.id.recharge_amount, "field 'mRechargeAmount'", TextView.class);
    target.mCreditAmount = Utils.findRequiredViewAsType(source, R.id.credit_amount, "field 'mCreditAmount'", TextView.class);
    target.mCreditGiftAmount = Utils.findRequiredViewAsType(source, R.id.credit_gift_amount, "field 'mCreditGiftAmount'", TextView.class);
    target.mTvRechargeTip = Utils.findRequiredViewAsType(source, R.id.tv_recharge_tip, "field 'mTvRechargeTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargePlanViewHolder target = this.target;
    // A second unbind throws instead of doing nothing, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRechargeItemContainer = null;
    target.mRechargeAmount = null;
    target.mCreditAmount = null;
    target.mCreditGiftAmount = null;
    target.mTvRechargeTip = null;
  }
}
