/*
 * Binds the history row's amount, source and tip text views to the holder by id, and sets them
 * back to null on unbind.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class UserCoinItemDetailViewHolder_ViewBinding implements Unbinder {
  private UserCoinItemDetailViewHolder target;

  @UiThread
  public UserCoinItemDetailViewHolder_ViewBinding(UserCoinItemDetailViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is not found or the view is of a
    // different type.
    target.tvCoinAmount = Utils.findRequiredViewAsType(source, R.id.tv_coin_amount, "field 'tvCoinAmount'", TextView.class);
    target.tvCoinSource = Utils.findRequiredViewAsType(source, R.id.tv_coin_source, "field 'tvCoinSource'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserCoinItemDetailViewHolder target = this.target;
    // Nulling target makes any later unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCoinAmount = null;
    target.tvCoinSource = null;
    target.tvTip = null;
  }
}
