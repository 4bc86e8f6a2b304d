/*
 * Fills the header holder's coin count, tip and recharge button fields from the layout by id, and
 * clears them on unbind.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class UserCoinHeaderViewHolder_ViewBinding implements Unbinder {
  private UserCoinHeaderViewHolder target;

  @UiThread
  public UserCoinHeaderViewHolder_ViewBinding(UserCoinHeaderViewHolder target, View source) {
    this.target = target;

    // The lookup throws, naming the field, when the id is missing from the layout or the view has
    // another type.
    target.tvCoins = Utils.findRequiredViewAsType(source, R.id.tv_coins, "field 'tvCoins'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.btnRecharge = Utils.findRequiredViewAsType(source, R.id.btn_recharge, "field 'btnRecharge'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserCoinHeaderViewHolder target = this.target;
    // Once unbound, target is null, so any repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCoins = null;
    target.tvTip = null;
    target.btnRecharge = null;
  }
}
