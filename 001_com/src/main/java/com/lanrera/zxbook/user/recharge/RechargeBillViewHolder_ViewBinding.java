/*
 * Looks up the title, time and amount text views by id for a RechargeBillViewHolder, failing with
 * the field name in the message when one is missing or has the wrong type; unbind sets all three
 * fields back to null.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class RechargeBillViewHolder_ViewBinding implements Unbinder {
  private RechargeBillViewHolder target;

  @UiThread
  public RechargeBillViewHolder_ViewBinding(RechargeBillViewHolder target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'mTvAmount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeBillViewHolder target = this.target;
    // target doubles as the bound flag: a second unbind finds it null and throws instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvTime = null;
    target.mTvAmount = null;
  }
}
