/*
 * Wires the five views of a bind-account list row into the holder: the constructor looks up each
 * id in the row view and stores it in the holder's public fields, and unbind nulls those fields
 * and the target once.
 */
package com.lanrera.zxbook.common.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BindAccountActivity$BindAccountItemHolder_ViewBinding implements Unbinder {
  private BindAccountActivity.BindAccountItemHolder target;

  @UiThread
  public BindAccountActivity$BindAccountItemHolder_ViewBinding(BindAccountActivity.BindAccountItemHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is absent or has another view type, so the row
    // layout must contain all five ids with these classes.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.tvSwitchAuth = Utils.findRequiredViewAsType(source, R.id.tv_switch_auth, "field 'tvSwitchAuth'", TextView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.ll_hw_item, "field 'mRootView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindAccountActivity.BindAccountItemHolder target = this.target;
    // Target is nulled on the first call, so any second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvTitle = null;
    target.tvDesc = null;
    target.tvSwitchAuth = null;
    target.mRootView = null;
  }
}
