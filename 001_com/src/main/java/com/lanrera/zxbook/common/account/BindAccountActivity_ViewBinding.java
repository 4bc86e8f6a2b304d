/*
 * Wires the activity's optional title view: a missing ctv_title leaves the field null instead of
 * throwing, and unbind clears the field, throwing if it is called a second time.
 */
package com.lanrera.zxbook.common.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class BindAccountActivity_ViewBinding implements Unbinder {
  private BindAccountActivity target;

  @UiThread
  public BindAccountActivity_ViewBinding(BindAccountActivity target, View source) {
    this.target = target;

    target.ctvTitle = Utils.findOptionalViewAsType(source, R.id.ctv_title, "field 'ctvTitle'", CommonTitleView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ctvTitle = null;
  }
}
