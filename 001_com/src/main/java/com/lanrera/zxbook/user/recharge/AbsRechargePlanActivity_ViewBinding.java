/*
 * A Butter Knife binding. The constructor looks up three required views in source and writes them
 * into the target's package-private fields. unbind nulls the same fields and drops the target.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

/**
 * Binds the package grid, the pay way list and the pay button that AbsRechargePlanActivity declares.
 */
public class AbsRechargePlanActivity_ViewBinding implements Unbinder {
  private AbsRechargePlanActivity target;

  @UiThread
  public AbsRechargePlanActivity_ViewBinding(AbsRechargePlanActivity target, View source) {
    this.target = target;
    // Throws if the id is missing or the view has another type; the quoted text names the field in
    // that error.
    target.mRechargeOptionList = Utils.findRequiredViewAsType(source, R.id.rv_recharge_option, "field 'mRechargeOptionList'", RecyclerView.class);
    target.mPayWayList = Utils.findRequiredViewAsType(source, R.id.rv_pay_way, "field 'mPayWayList'", RecyclerView.class);
    target.mBtnPay = Utils.findRequiredView(source, R.id.btn_pay, "field 'mBtnPay'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mRechargeOptionList = null;
    target.mPayWayList = null;
    target.mBtnPay = null;
    target = null;
  }
}
