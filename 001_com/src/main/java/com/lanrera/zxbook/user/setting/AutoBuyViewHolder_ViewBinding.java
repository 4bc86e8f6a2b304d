/*
 * Connects AutoBuyViewHolder's title and switch fields to the views with those ids inside the row,
 * and clears them on unbind. Each lookup fails if its id is missing or the view has another type.
 * unbind nulls target before the fields, so calling it twice throws IllegalStateException.
 */
package com.lanrera.zxbook.user.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lanrera.zxbook.R;

public class AutoBuyViewHolder_ViewBinding implements Unbinder {
  private AutoBuyViewHolder target;

  @UiThread
  public AutoBuyViewHolder_ViewBinding(AutoBuyViewHolder target, View source) {
    this.target = target;

    target.tvTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.btnSwitch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'btnSwitch'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AutoBuyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btnSwitch = null;
  }
}
