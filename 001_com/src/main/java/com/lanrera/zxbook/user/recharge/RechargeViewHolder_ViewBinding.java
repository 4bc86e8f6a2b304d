/*
 * Looks up the payment-method row's icon, title, hint and selected-marker views by id and stores
 * them in the holder, then nulls them on unbind.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class RechargeViewHolder_ViewBinding implements Unbinder {
  private RechargeViewHolder target;

  @UiThread
  public RechargeViewHolder_ViewBinding(RechargeViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception that names the field if the layout lacks the id or holds a
    // different view type.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'tvSelected'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeViewHolder target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.tvTitle = null;
    target.tvHint = null;
    target.tvSelected = null;
  }
}
