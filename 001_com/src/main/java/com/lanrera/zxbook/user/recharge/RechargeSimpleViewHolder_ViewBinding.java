/*
 * Binds the holder's single checkbox by id and clears it on unbind.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class RechargeSimpleViewHolder_ViewBinding implements Unbinder {
  private RechargeSimpleViewHolder target;

  @UiThread
  public RechargeSimpleViewHolder_ViewBinding(RechargeSimpleViewHolder target, View source) {
    this.target = target;

    // Throws if the row layout lacks tv_charge_item or that view is not a CheckBox.
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.tv_charge_item, "field 'mCheckBox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeSimpleViewHolder target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckBox = null;
  }
}
