/*
 * Attaches a SwitchViewHolder's title text and switch to views found by id in a row, and detaches
 * them once on unbind.
 */
package com.lanrera.zxbook.user.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SwitchViewHolder_ViewBinding implements Unbinder {
  private SwitchViewHolder target;

  @UiThread
  public SwitchViewHolder_ViewBinding(SwitchViewHolder target, View source) {
    this.target = target;

    // Throws if either view is missing or of another type; the quoted name appears in that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.btnSwitch = Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'btnSwitch'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SwitchViewHolder target = this.target;
    // A second unbind fails rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btnSwitch = null;
  }
}
